// Stand-in for AT Internet's ATTag: the AT Internet SDK is not served by any registry here.
// init() keeps the site and visitor identifier; the hits that ATParams sends through it are kept
// in getHits() and logged, not sent.
package com.atinternet.tag;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ATTag {

    private static final String TAG = ATTag.class.getSimpleName();

    public enum IdentifierType {
        ANDROID_ID
    }

    private static ATTag sInstance;

    private final String mSubDomain;
    private final String mSiteId;
    private final String mIdentifier;
    private final List<Map<String, String>> mHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ATTag(String subDomain, String siteId, String identifier) {
        mSubDomain = subDomain;
        mSiteId = siteId;
        mIdentifier = identifier;
    }

    public static synchronized ATTag init(Context context, String subDomain, String siteId, IdentifierType identifierType) {
        String identifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sInstance = new ATTag(subDomain, siteId, identifier);
        return sInstance;
    }

    static synchronized ATTag getInstance() {
        return sInstance;
    }

    void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("subDomain", mSubDomain);
        hit.put("siteId", mSiteId);
        hit.put("identifier", mIdentifier);
        mHits.add(hit);
        Log.d(TAG, "hit " + hit);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
