package com.telritec.mobile.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.telritec.mobile.common.helper.GoogleAnalyticsHelper;
import com.telritec.mobile.common.helper.XiTiHelper;
import com.telritec.mobile.library.R;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Entry point for analytics; each tracker is only used when enabled in the configuration
 */
public class AnalyticsManager {


    /**
     * initialize google analytics with given tracker id
     *
     * @param gaTag google analytics tracker id
     */
    public static void initGoogleAnalytics(Context context, final String gaTag) {
        // Each tracker is gated by its own boolean resource; with the flag off, the call does
        // nothing.
        if (context.getResources().getBoolean(R.bool.conf_feature_analytics_googleAnalytics_enabled)) {
            GoogleAnalyticsHelper.init(context, gaTag);
        }
    }

    public static void initXiti(Context context, String subDomain,String siteId) {
        if (context.getResources().getBoolean(R.bool.conf_feature_analytics_xiti_enabled)) {
            XiTiHelper.init(context, subDomain, siteId);
        }
    }

    /**
     * Init Gemius specifying all needed informations to use correctly the collection server
     * @param identifier identification hit id
     * @param key gemius key
     * @param subs subsection of news
     * @param lang language
     */
    public static void initGemius(Context context, final String identifier, final String key,
                                  final String subs, final String lang) {
        if (context.getResources().getBoolean(R.bool.conf_feature_analytics_gemius_enabled)) {
            GemiusManager.getInstance().init(context, identifier, key, subs, lang);
        }
    }

    /**
     * Send to gemius server an hit with url
     * @param url abstract url of page to Register
     */
    public static void trackGemiusPage(Context context, final String url) {
        if (context.getResources().getBoolean(R.bool.conf_feature_analytics_gemius_enabled)) {
            GemiusManager.getInstance().trackPage(context, url);
        }
    }

    public static void trackXitiPage(Context context, final String url) {
        if (context.getResources().getBoolean(R.bool.conf_feature_analytics_xiti_enabled)) {
            XiTiHelper.sendPage(context, url);
        }
    }

    /**
     * send google analytic event
     *
     * @param category category to set
     * @param action   action to set
     * @param label    label to set
     */
    public static void sendGAEvent(Context context, final String category, final String action, final String label) {
        if (context.getResources().getBoolean(R.bool.conf_feature_analytics_googleAnalytics_enabled)) {
            GoogleAnalyticsHelper.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }
    /**
     * Send web Analytics Hits
     *
     * @param tag       Google Analytics screen name
     * @param loginId   user id
     * @param status    custom dimension 1
     * @param role      custom dimension 2
     * @param wtContext custom dimension 3
     *
     */
    public static void sendGAView(Context context, final String tag, final String loginId,
                                  final String status, final String role, final String wtContext) {
        if (context.getResources().getBoolean(R.bool.conf_feature_analytics_googleAnalytics_enabled)) {
            // The screen name is set on the shared tracker, so it stays on later hits from that
            // tracker too.
            GoogleAnalyticsHelper.getTracker().setScreenName(tag);
            HitBuilders.ScreenViewBuilder screenViewBuilder =
                    new HitBuilders.ScreenViewBuilder();

            // Null or empty values are skipped so no blank dimension is sent; 1, 2 and 3 carry
            // status, role and wtContext.
            if (!TextUtils.isEmpty(status)) {
                screenViewBuilder.setCustomDimension(1, status);
            }
            if (!TextUtils.isEmpty(role)) {
                screenViewBuilder.setCustomDimension(2, role);
            }
            if (!TextUtils.isEmpty(wtContext)) {
                screenViewBuilder.setCustomDimension(3, wtContext);
            }
            // The login id goes both into the tracker's &uid user-id field, where it persists for
            // later hits, and into custom dimension 4.
            if (!TextUtils.isEmpty(loginId)) {
                GoogleAnalyticsHelper.getTracker().set("&uid", loginId);
                screenViewBuilder.setCustomDimension(4, loginId);
            }
            // Must come after the setters above, since the hit is built from the builder at this
            // point.
            GoogleAnalyticsHelper.getTracker().send(screenViewBuilder.build());
        }
    }
}
