/*
 * Keeps one process-wide analytics tracker in public static fields. init must run first, since
 * getTracker returns null until then, and each later init call replaces the context, id and
 * tracker. Advertising-ID collection is switched on for every tracker it creates.
 */
package com.telritec.mobile.common.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {


    public static Context sContext;
    public static String sTrackerId;
    public static GoogleAnalytics sGoogleAnalytics;
    public static Tracker sTracker;
    private static final String TAG = GoogleAnalyticsHelper.class.getSimpleName();

    public static void init(Context context, String trackerId) {
        sContext = context;
        sTrackerId = trackerId;
        sGoogleAnalytics = GoogleAnalytics.getInstance(sContext);
        sTracker = sGoogleAnalytics.newTracker(sTrackerId);
        sTracker.enableAdvertisingIdCollection(true);
    }

    public static Tracker getTracker() {
        return sTracker;
    }
}
