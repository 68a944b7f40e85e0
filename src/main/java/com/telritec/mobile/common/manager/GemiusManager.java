package com.telritec.mobile.common.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.library.R;
import com.gemius.sdk.MobilePlugin;

/**
 * Gemius analytics to send hits for analytics
 */
@SuppressLint("SetJavaScriptEnabled")
class GemiusManager {

    /**
     * Gemius key
     */
    private static String sGemiusKey;

    /**
     * Gemius subs
     */
    private static String sGemiusSubs;

    /**
     * Gemius locale
     */
    private static String sGemiusLang;


    public static GemiusManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Init Gemius specifying all needed informations to use correctly the collection server
     * @param identifier identification hit id
     * @param key gemius key
     * @param subs subsection of news
     * @param lang language
     */
    public void init(Context context, String identifier, String key, String subs, String lang) {
        // Kept in static fields for trackPage; a page tracked before init formats the text null
        // for key, subs and lang.
        sGemiusKey = key;
        sGemiusSubs = subs;
        sGemiusLang = lang;
        // Server prefix and identifier are written under MobilePlugin's keys in its preferences
        // file; apply writes to disk asynchronously.
        final SharedPreferences preferences = context.getSharedPreferences(
                MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString(MobilePlugin.SERVERPREFIX, context.getString(R.string.conf_analytics_gemius_server_prefix));
        edit.putString(MobilePlugin.IDENTIFIER, identifier);
        edit.apply();
    }

    /**
     * Send to gemius server an hit with url
     * @param url abstract url of page to Register
     */
    void trackPage(Context context, String url) {
        final Intent gemiusIntent = new Intent(context, MobilePlugin.class);
        // Example: url "home", lang "fr", key "k", subs "s" give
        // "section=home|lang=fr|key=k|subs=s".
        final String extraParam = String.format(AppHelper.getLocale(context),
                "section=%s|lang=%s|key=%s|subs=%s", url, sGemiusLang, sGemiusKey, sGemiusSubs);
        gemiusIntent.putExtra(MobilePlugin.EXTRAPARAMS, extraParam);
        context.startService(gemiusIntent);
    }

    /**
     * Final holder to instantiate singleton manager
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call; class initialization makes this lazy and run only
         * once, even across threads.
         */
        public static final GemiusManager sInstance = new GemiusManager();

    }
}
