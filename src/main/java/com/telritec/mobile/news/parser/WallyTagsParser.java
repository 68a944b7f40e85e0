/*
 * Fills an ad tag info object from a flat JSON object: the ad unit id, targeting pairs gathered
 * into an Android Bundle, and two nugg ad strings. Each parseJson call with non-null input starts
 * a new info object, so getResult reflects only the latest such call.
 */
package com.telritec.mobile.news.parser;

import android.os.Bundle;
import android.text.TextUtils;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.news.entity.WallyTagsInfo;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WallyTagsParser extends AbstractJsonParserHandler<WallyTagsInfo, JSONObject> {

    private static final String TAG = WallyTagsParser.class.getSimpleName();

    /**
     * Null until parseJson receives non-null input.
     */
    protected WallyTagsInfo mWallyTagsInfo;

    @Override
    public WallyTagsInfo getResult() {
        return mWallyTagsInfo;
    }

    @Override
    public void parseJson(JSONObject toParse) {
        if (toParse != null) {
            mWallyTagsInfo = new WallyTagsInfo();
            try {
                // Targets are read only when adUnitId is present; without it they are ignored even
                // if given.
                if (toParse.has("adUnitId")) {
                    mWallyTagsInfo.setUnitId(toParse.optString("adUnitId"));

                    String targetKey = "targets";
                    // A targets key with a JSON null value is skipped instead of being read as an
                    // object.
                    if (toParse.has(targetKey) && !toParse.isNull(targetKey)) {
                        Bundle bundle = new Bundle();

                        Iterator<String> it = toParse.getJSONObject(targetKey).keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = toParse.getJSONObject(targetKey).getString(key);
                            // Pairs with an empty key or empty value are left out of the bundle.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                bundle.putString(key, value);
                            }

                        }
                        // Extras are set whenever targets exist, even if every pair was filtered
                        // out and the bundle is empty.
                        mWallyTagsInfo.setExtras(bundle);
                    }
                }
                if (toParse.has("nuggAdContent")) {
                    mWallyTagsInfo.setNuggAdContent(toParse.optString("nuggAdContent"));
                }
                if (toParse.has("nuggAdStyle")) {
                    mWallyTagsInfo.setNuggAdStyle(toParse.optString("nuggAdStyle"));
                }

            } catch (JSONException jse) {
                // A JSON failure stops reading the remaining fields, but the partly filled info
                // object stays as the result.
                ExceptionHelper.handleException(TAG, jse, true);

            }

        }
    }
}
