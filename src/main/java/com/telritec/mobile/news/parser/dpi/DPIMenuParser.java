/*
 * Builds a tree of menu sections from a JSON object whose "main" array holds the top-level
 * entries. parseJson hands that array to createSections at level 1 with no parent. createSections
 * makes one section per object element through createSection, which recurses into each entry's
 * "childrens" array at level + 1 with itself as parent. The finished list is kept in mSections for
 * getResult, and JSON errors are reported through ExceptionHelper instead of being thrown.
 */
package com.telritec.mobile.news.parser.dpi;

import android.content.Context;
import android.text.TextUtils;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPIMenuParser extends AbstractJsonParserHandler<List<DPISection>, JSONObject> {
    
    private static final String TAG = DPIMenuParser.class.getSimpleName();
    
    private Context             mContext;
    /**
     * Starts as an empty list and is only ever replaced by a list from createSections, so
     * getResult never returns null, even when parseJson gets null or "main" is missing.
     */
    private List<DPISection>    mSections = new ArrayList<DPISection>();
    
    public DPIMenuParser(final Context context) {
        this.mContext = context;
    }
    
    @Override
    public void parseJson(final JSONObject mainJson) {
        if (mainJson != null) {
            try {
                JSONArray jsonSections = mainJson.getJSONArray("main");
                // Top-level sections get level 1 and a null parent; if "main" is absent or not an
                // array, the exception is reported and mSections keeps its previous list.
                mSections = createSections(jsonSections, 1, null);
            } catch (Exception e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }
    
    private List<DPISection> createSections(JSONArray jsonSections, int level, DPISection parent) {
        List<DPISection> sections = new ArrayList<DPISection>();
        for (int i = 0; i < jsonSections.length(); i++) {
            JSONObject jsonSection;
            try {
                // An element that is not a JSON object throws here and is reported and skipped, so
                // the returned list can be shorter than the array.
                jsonSection = jsonSections.getJSONObject(i);
                sections.add(createSection(jsonSection, level, parent));
            } catch (JSONException e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
        return sections;
    }
    
    private DPISection createSection(JSONObject jsonSection, int level, DPISection parent) {
        DPISection section = new DPISection(this.mContext);
        // The parent link is set before any parsing, so it is present even on a section whose
        // fields fail to parse.
        section.setParent(parent);
        try {
            if (jsonSection.has("label")) {
                section.setLabel(jsonSection.getString("label"));
            }
            // The id combines the JSON id and the label, so id "12" with label "Sport" gives
            // "12-Sport". Without a label, or without an id, a random UUID is used instead, so the
            // id then differs on every parse.
            if (jsonSection.has("id") && !TextUtils.isEmpty(section.getLabel())) {
                section.setId(String.format("%s-%s", jsonSection.getString("id"), section.getLabel()));
            } else {
                section.setId(UUID.randomUUID().toString());
            }
            if (jsonSection.has("feed")) {
                section.setFeed(jsonSection.getString("feed"));
            }
            section.setLevel(level);
            // With no "options" object the content type, color, template and free flag are left as
            // DPISection sets them by default.
            if (jsonSection.has("options")) {
                if (jsonSection.getJSONObject("options") != null) {
                    JSONObject jsonOptions = jsonSection.getJSONObject("options");
                    // An options object without "content_type" defaults to DPI, while a value
                    // other than "dpi" or "rss" leaves the content type unset.
                    if (jsonOptions.has("content_type")) {
                        if ("dpi".equals(jsonOptions.getString("content_type"))) {
                            section.setContentType(DPISection.DPISectionContentType.DPI);
                        } else if ("rss".equals(jsonOptions.getString("content_type"))) {
                            section.setContentType(DPISection.DPISectionContentType.RSS);
                        }
                    } else {
                        section.setContentType(DPISection.DPISectionContentType.DPI);
                    }
                    if (jsonOptions.has("color")) {
                        section.setColor(jsonOptions.getString("color"));
                    }
                    if (jsonOptions.has("template")) {
                        String templateName = jsonOptions.getString("template");
                        // Both "filinfo" and "template_filinfo" map to FIL_INFO; any template name
                        // not matched here leaves the template unset.
                        if ("filinfo".equals(templateName) || "template_filinfo".equals(templateName)) {
                            section.setTemplate(DPISection.DPISectionTemplate.FIL_INFO);
                        } else if ("template_resultats_sportif".equals(templateName)) {
                            section.setTemplate(DPISection.DPISectionTemplate.SPORT_RESULT);
                        } else if ("en_direct".equals(templateName)) {
                            section.setTemplate(DPISection.DPISectionTemplate.TIMELINE_LIVE);
                        }
                    }
                    if (jsonOptions.has("is_free")) {
                        section.setFree(jsonOptions.getBoolean("is_free"));
                    }
                }
            }
            if (jsonSection.has("childrens")) {
                try {
                    // Children are one level deeper than their parent, so a child of a top-level
                    // section has level 2 and points back to it as its parent.
                    section.setChildren(createSections(jsonSection.getJSONArray("childrens"), level + 1, section));
                } catch (JSONException e) {
                    ExceptionHelper.handleException(TAG, e, true);
                }
            }
        } catch (JSONException e) {
            // On a JSON error the section is still returned with the fields set before the
            // failure, so createSections adds it rather than dropping it.
            ExceptionHelper.handleException(TAG, e, true);
        }
        return section;
    }
    
    @Override
    public List<DPISection> getResult() {
        return this.mSections;
    }
}
