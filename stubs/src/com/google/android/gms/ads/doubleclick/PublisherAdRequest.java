// Stand-in for Google Play services ads' PublisherAdRequest: play-services-ads is not served by
// any registry here. Keeps its custom targeting; the stand-in loaders note each load in LOADED.
package com.google.android.gms.ads.doubleclick;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {

    private static final String TAG = PublisherAdRequest.class.getSimpleName();
    private static final int MAX_LOADED = 50;

    /**
     * The last requests handed to a load, oldest first (in memory only, for tests).
     */
    public static final List<PublisherAdRequest> LOADED = Collections.synchronizedList(new ArrayList<PublisherAdRequest>());

    private final Map<String, String> mCustomTargeting;
    private String mAdUnitId;

    private PublisherAdRequest(Map<String, String> customTargeting) {
        mCustomTargeting = Collections.unmodifiableMap(customTargeting);
    }

    public Map<String, String> getCustomTargeting() {
        return mCustomTargeting;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * Called by the stand-in loaders when this request is loaded for an ad unit.
     */
    public void onLoad(String adUnitId) {
        mAdUnitId = adUnitId;
        synchronized (LOADED) {
            if (LOADED.size() >= MAX_LOADED) {
                LOADED.remove(0);
            }
            LOADED.add(this);
        }
        Log.d(TAG, "load " + adUnitId + " " + mCustomTargeting);
    }

    public static final class Builder {

        private final Map<String, String> mCustomTargeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new LinkedHashMap<>(mCustomTargeting));
        }
    }
}
