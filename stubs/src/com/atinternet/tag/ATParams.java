// Stand-in for AT Internet's ATParams: the AT Internet SDK is not served by any registry here.
// Collects a hit's values; xt_sendTag() hands them to the ATTag made by ATTag.init().
package com.atinternet.tag;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ATParams {

    private static final String TAG = ATParams.class.getSimpleName();

    private final Map<String, String> mParams = new HashMap<>();

    public void setLevel2(String level2) {
        mParams.put("level2", level2);
    }

    public void setPage(String page) {
        mParams.put("page", page);
    }

    public void xt_sendTag() {
        ATTag tag = ATTag.getInstance();
        if (null == tag) {
            Log.w(TAG, "xt_sendTag before ATTag.init, hit dropped: " + mParams);
        } else {
            tag.send(mParams);
        }
    }
}
