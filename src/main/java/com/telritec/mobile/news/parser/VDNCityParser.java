/*
 * Builds city sections from a JSON object's "data" array. Each kept entry becomes a DPI-content
 * section labelled from "name", identified by the VDN id under "tid", with a feed URL built by the
 * shared URL builder. createSections walks the array and leaves out entries for which
 * createSection returns null. Each parseJson call with non-null input replaces the previous
 * result, and the result is null when the array is missing.
 */
package com.telritec.mobile.news.parser;

import android.content.Context;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VDNCityParser extends AbstractJsonParserHandler<List<DPISection>, JSONObject> {

    private static final String TAG = VDNCityParser.class.getSimpleName();

    /**
     * Null before the first parse and after a failed one; otherwise the list from the latest call.
     */
    private List<DPISection> mSections;

    /**
     * Passed to each new section's constructor.
     */
    private Context mContext;

    public VDNCityParser(final Context context) {
        mContext = context;
    }

    @Override
    public void parseJson(final JSONObject toParse) {
        if (toParse != null) {
            // Cleared first so a failed parse does not leave the previous call's sections as the
            // result.
            mSections = null;

            try {
                JSONArray jsonSections = toParse.getJSONArray("data");
                mSections = createSections(jsonSections);
            } catch (final Exception e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }

    @Override
    public List<DPISection> getResult() {
        return mSections;
    }

    /**
     * Creates the sections.
     * 
     * @param jsonSections
     *            the json sections
     * @return the list
     */
    private List<DPISection> createSections(final JSONArray jsonSections) {
        List<DPISection> sectionsToReturn = new ArrayList<DPISection>();

        for (int i = 0; i < jsonSections.length(); i++) {
            JSONObject jsonSection;
            try {

                // An entry that is not an object is reported and skipped.
                jsonSection = jsonSections.getJSONObject(i);
                DPISection retrievedSection = createSection(jsonSection);

                // Rejected entries come back null and are left out, so the list can be shorter
                // than the array.
                if (retrievedSection != null) {
                    sectionsToReturn.add(retrievedSection);
                }

            } catch (JSONException e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }

        return sectionsToReturn;
    }

    /**
     * Creates the section.
     * 
     * @param jsonSection
     *            the json section
     * @return the section
     */
    private DPISection createSection(final JSONObject jsonSection) {

        // Stays null until every check passes, so any early return or exception yields null.
        DPISection sectionToReturn = null;

        final DPISection newSection = new DPISection(mContext);

        try {

            // Label
            if (jsonSection.has("name")) {
                newSection.setLabel(jsonSection.getString("name"));
            }

            // Content
            newSection.setContentType(DPISection.DPISectionContentType.DPI);

            /* Le titre a-t-il un id vdn ? */
            JSONObject current;

            // An entry is kept only when "tid" holds a "vdn" id other than "0". Example:
            // {"name":"X","tid":{"vdn":"0"}} is dropped, and so is an entry without "tid".
            if (jsonSection.has("tid")) {
                current = jsonSection.getJSONObject("tid");

                if (current.has("vdn")) {
                    final String id = current.getString("vdn");
                    if (id.equals("0")) {
                        return sectionToReturn;
                    }

                    newSection.setId(id);
                    // The feed URL is composed from the VDN id by the builder singleton.
                    String feed = UrlBuilderFactory.getInstance().composeFeedForLocation(id);
                    newSection.setFeed(feed);

                } else {
                    return sectionToReturn;
                }
            } else {
                return sectionToReturn;
            }

            sectionToReturn = newSection;

        } catch (final Exception e) {
            // Any failure, such as "tid" not being an object, is reported and the entry is
            // dropped.
            ExceptionHelper.handleException(TAG, e, true);
        }

        return sectionToReturn;
    }

}
