package com.telritec.mobile.news.parser.dpi;

import android.content.Context;

import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.ExceptionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse a JSON article, possibly wrapped as the first item of a "main" object.
 */
public class DPIArticleSubParser extends DPIArticleParser {

    /**
     * This class has its own tag so that unwrapping errors are logged under the subclass name.
     */
    private static final String TAG = DPIArticleSubParser.class.getSimpleName();

    /**
     * Constructor.
     * @param context Application's context
     * @param section Section for articles
     * @param sectionContext Section context for articles
     */
    public DPIArticleSubParser(final Context context, final DPISection section, final String sectionContext) {
        super(context, section, sectionContext);
    }

    @Override
    public void parseJson(final JSONObject jsonObject) {

        if (jsonObject != null) {

            try {

                JSONObject article = jsonObject;

                // When wrapped in "main", only the first item is parsed and the rest are ignored.
                // An empty "items" array throws here, super is never called, and the result stays
                // null.
                if (jsonObject.has("main") && !jsonObject.isNull("main")) {

                    final JSONObject mainObject = jsonObject.getJSONObject("main");
                    // A "main" object without "items" throws here and nothing is parsed.
                    final JSONArray itemsArray = mainObject.getJSONArray("items");

                    article = itemsArray.getJSONObject(0);

                }

                // Errors inside the article itself are handled by the superclass, so the catch
                // below only sees unwrapping failures.
                super.parseJson(article);

            } catch (final Exception e) {
                ExceptionHelper.handleException(TAG, e, true);
            }


        }

    }

}
