/*
 * Converts an RSS feed into articles for one section, reacting to element paths such as
 * "/rss/channel/item". The root tag first derives the section context from the section label, and
 * every item then inherits that context. Child elements fill the current article as they close,
 * and the item is appended to the inherited model list when its own tag closes. Thumbnails decide
 * the article layout, and the description yields a short plain-text navigation excerpt.
 */
package com.telritec.mobile.news.parser;

import com.telritec.mobile.common.parser.handler.AbstractPathParserHandler;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class RSSArticlesParser extends AbstractPathParserHandler<ArrayList<DPIArticle>> {

    private static final String TAG = RSSArticlesParser.class.getSimpleName();

    /**
     * Article being filled between an item's start and end tags; it is replaced at each item
     * start.
     */
    private DPIArticle mCurrentArticle;

    /**
     * Section passed in by the caller; its section context is overwritten when the root tag
     * starts.
     */
    private DPISection mSection;

    public RSSArticlesParser(final DPISection section) {
        super(new ArrayList<DPIArticle>());
        mCurrentArticle = null;
        mSection = section;
    }

    @Override
    protected void startElement(final String tagToStart, final Map<String, String> attrib) {
        // Example: a label "#sport#" gives the context "/sport", and a null label gives "/".
        if ("/rss".equals(tagToStart)) {
            final String label = mSection.getLabel();

            final String newContext = label != null ? label.replaceAll("#", "") : "";
            mSection.setSectionContext("/" + newContext);
        } else if ("/rss/channel/item".equals(tagToStart)) {
            // Every article is marked free access. Both its section and article contexts copy the
            // context set at the root tag.
            mCurrentArticle = new DPIArticle();
            mCurrentArticle.setIsFreeAccess(true);
            mCurrentArticle.setSectionContext(mSection.getSectionContext());
            mCurrentArticle.setArticleContext(mSection.getSectionContext());
        } else if ("/rss/channel/item/thumbnail".equals(tagToStart)) {
            final DPIPicture picture = new DPIPicture();
            // A thumbnail without a url still sets the LARGE layout but adds no picture.
            if (null == attrib.get("url")) {
                mCurrentArticle.setLayout(DPIArticle.Layout.LARGE);

            } else {
                // Model stays empty until the first item closes, so only the first article's
                // thumbnails give LARGE_PLUS; later articles get LARGE.
                if (model.size() == 0) {
                    mCurrentArticle.setLayout(DPIArticle.Layout.LARGE_PLUS);
                } else {
                    mCurrentArticle.setLayout(DPIArticle.Layout.LARGE);
                }

                // The single thumbnail URL fills all four picture sizes.
                picture.setUrlThumbnail(attrib.get("url"));
                picture.setUrlMedium(attrib.get("url"));
                picture.setUrlArticle(attrib.get("url"));
                picture.setUrlLarge(attrib.get("url"));
                mCurrentArticle.addPicture(picture);
            }
        }
    }

    @Override
    protected void endElement(final String tagToEnd, final String value) {
        if ("/rss/channel/item".equals(tagToEnd)) {
            // Appended only when the item closes, after its children have set their fields.
            model.add(mCurrentArticle);
        } else if ("/rss/channel/item/title".equals(tagToEnd)) {
            mCurrentArticle.setTitle(value);
        } else if ("/rss/channel/item/link".equals(tagToEnd)) {
            mCurrentArticle.setUrl(value);
        } else if ("/rss/channel/item/pubDate".equals(tagToEnd)) {
            // The pattern expects RFC 822 style dates. The English locale lets day and month names
            // parse whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            Date pubDate = null;
            try {
                pubDate = sdf.parse(value);
                mCurrentArticle.setPublicationDate(pubDate);
            } catch (ParseException e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        } else if ("/rss/channel/item/creator".equals(tagToEnd)) {
            mCurrentArticle.setAuthors(value);
        } else if ("/rss/channel/item/guid".equals(tagToEnd)) {
            mCurrentArticle.setId(value);
        } else if ("/rss/channel/item/description".equals(tagToEnd)) {
            mCurrentArticle.setBody(value);
            if (mCurrentArticle.getBody() != null) {
                int maxChar = 800;
                int bodyLength = mCurrentArticle.getBody().length();
                if (bodyLength < maxChar) {
                    // On ne peut pas faire un substring avec des indexs
                    // superieurs à la longueur de la chaine
                    maxChar = bodyLength;
                }
                // Example: a 1,000-character body is cut to its first 800 characters, while a
                // 300-character body is kept whole.
                String navCont = mCurrentArticle.getBody().substring(0, maxChar);

                // Markup is removed by regex first. Jsoup cleaning with the simple text whitelist
                // then keeps only basic inline formatting.
                navCont = navCont.replaceAll("<[^>]+>", "");
                mCurrentArticle.setNavigationContent(Jsoup.clean(navCont, Whitelist.simpleText()));
            }
        }
    }
}
