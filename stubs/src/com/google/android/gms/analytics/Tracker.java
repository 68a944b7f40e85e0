// Stand-in for Google Play services' analytics Tracker: play-services-analytics is not served by
// any registry here. A sent hit (tracker fields + hit fields, Measurement Protocol names) is kept
// in getHits() and logged; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();

    private final Map<String, String> mFields = new HashMap<>();
    private final List<Map<String, String>> mHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    /**
     * No advertising id exists here, so nothing is collected either way.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mFields);
        hit.putAll(params);
        mHits.add(hit);
        Log.d(TAG, "hit " + hit);
    }

    /**
     * The hits sent through this tracker, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
