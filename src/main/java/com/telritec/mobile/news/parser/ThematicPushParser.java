/*
 * Reads the "main" array of a JSON object into thematic push lists, one per entry, each with an id
 * and an optional label. An entry that fails to parse is reported and skipped while the others
 * continue. A missing "main" array is reported and adds nothing. The list is created in the
 * constructor and only appended to, so repeated parseJson calls on one instance add up.
 */
package com.telritec.mobile.news.parser;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.news.entity.ThematicPushList;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThematicPushParser extends AbstractJsonParserHandler<List<ThematicPushList>, JSONObject> {

    /** The Constant TAG. */
    private static final String TAG = ThematicPushParser.class.getSimpleName();

    /** thematic push lists. */
    private List<ThematicPushList> mPushLists;


    public ThematicPushParser() {
        super();
        // Created up front so getResult does not return null, even when parseJson got null input.
        mPushLists = new ArrayList<ThematicPushList>();
    }


    @Override
    public void parseJson(JSONObject toParse) {
        if (toParse != null) {
            try {
                JSONArray jsonSections = toParse.getJSONArray("main");
                for (int i = 0; i < jsonSections.length(); i++) {

                    try {
                        JSONObject jsonSection = jsonSections.getJSONObject(i);

                        ThematicPushList pushList = new ThematicPushList();

                        // Id priority: options.push_list_id overrides id, and a random UUID is
                        // used only when id is absent. Example:
                        // {"id":"12","options":{"push_list_id":"p7"}} ends with id "p7".
                        if (jsonSection.has("id")) {
                            pushList.setId(jsonSection.getString("id"));
                        } else {
                            // The random UUID keeps entries without an id distinct, but it differs
                            // on every parse.
                            pushList.setId(UUID.randomUUID().toString());
                        }
                        if (jsonSection.has("label")) {
                            pushList.setLabel(jsonSection.getString("label"));
                        }
                        if (jsonSection.has("options")) {
                            // getJSONObject throws when options is not an object, so that entry
                            // goes to the catch below and is dropped.
                            if (jsonSection.getJSONObject("options") != null) {
                                JSONObject jsonOptions = jsonSection.getJSONObject("options");
                                if (jsonOptions.has("push_list_id")) {
                                    pushList.setId(jsonOptions.getString("push_list_id"));
                                }

                            }
                        }

                        mPushLists.add(pushList);
                    } catch (JSONException e) {
                        // A bad entry is reported and skipped, and the loop moves on to the next
                        // index.
                        ExceptionHelper.handleException(TAG, e, true);
                    }
                }
            } catch (Exception e) {
                // Catches failures around the whole array, such as a missing "main" key. Entries
                // already added are kept.
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }

    @Override
    public List<ThematicPushList> getResult() {
        return mPushLists;
    }
}
