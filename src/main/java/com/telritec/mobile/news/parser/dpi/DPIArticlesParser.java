/*
 * Parses a page of articles. It reads main.context as the section context and writes it to the
 * section, then runs a new DPIArticleParser over each non-null entry of main.items and collects
 * the results. Call parseJson before getResult. On page 0, the first article gets the LARGE_PLUS
 * layout when it has pictures.
 */
package com.telritec.mobile.news.parser.dpi;

import android.content.Context;
import android.text.TextUtils;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse JSON representation of list of articles.
 */
public class DPIArticlesParser extends AbstractJsonParserHandler<ArrayList<DPIArticle>, JSONObject> {

    /** Log cat tag. */
    private static final String         TAG            = DPIArticlesParser.class.getSimpleName();

    /** Application's context. */
    private Context                     mContext;

    /** Section for articles. */
    private DPISection                  mSection;

    /** List of articles. */
    private ArrayList<DPIArticle>       mArticles;

    /** Position of page in feed. */
    private int mPage;

    /**
     * Constructor.
     *
     * @param context Application's context
     * @param s Section of articles
     * @param page Position of page in feed
     */
    public DPIArticlesParser(final Context context, final DPISection s, final int page) {
        super();
        this.mContext = context;
        this.mSection = s;
        this.mPage = page;
    }

    @Override
    public void parseJson(final JSONObject jsonObject) {

        if (jsonObject != null) {

            this.mArticles = new ArrayList<DPIArticle>();

            try {

                final JSONObject mainJsonObject = jsonObject.getJSONObject("main");
                String sectionContext = null;
                if (mainJsonObject.has("context") && !mainJsonObject.isNull("context")) {
                    sectionContext = mainJsonObject.getString("context");
                    // An empty context becomes "/"; a missing or null context leaves
                    // sectionContext null and the section unchanged.
                    if(TextUtils.isEmpty(sectionContext)){
                        sectionContext = "/";
                    }
                    this.mSection.setSectionContext(sectionContext);
                }

                final JSONArray articlesJsonArray = mainJsonObject.getJSONArray("items");

                for (int i = 0; i < articlesJsonArray.length(); i++) {
                    if (!articlesJsonArray.isNull(i)) {
                        final JSONObject articleJsonObject = articlesJsonArray.getJSONObject(i);
                        final DPIArticleParser articleParser = new DPIArticleParser(this.mContext, this.mSection, sectionContext);
                        articleParser.parseJson(articleJsonObject);
                        final DPIArticle article = articleParser.getResult();
                        // The article parser copies this context only if it gets that far, so
                        // setting it here keeps it on articles whose parsing stopped early.
                        article.setSectionContext(sectionContext);
                        this.mArticles.add(article);


                    }
                }

            } catch (final Exception e) {
                // An error ends the loop, but articles already added are kept and the page-0
                // layout rule below still runs.
                ExceptionHelper.handleException(TAG, e, true);
            }

            // On the first page, the first article is shown as large plus when it has pictures
            if (this.mPage == 0 && this.mArticles != null && this.mArticles.size() > 0 &&
                this.mArticles.get(0).getPictures().size() > 0) {
                // This overrides whatever layout the article's own JSON gave.
                this.mArticles.get(0).setLayout(DPIArticle.Layout.LARGE_PLUS);
            }
        }
    }

    @Override
    public ArrayList<DPIArticle> getResult() {
        // Returns null before the first non-null parseJson call.
        return this.mArticles;
    }
}
