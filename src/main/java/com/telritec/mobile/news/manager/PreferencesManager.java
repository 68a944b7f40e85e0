/*
 * Reads and writes app settings through Android SharedPreferences, keeping each feature area in
 * its own private preferences file named by a PREFS__ constant, with single values under
 * PREF_KEY__ keys. Getters return a fixed default when a key is absent; setters write with commit,
 * which finishes the write before the call returns. The downloading-newspapers, freemium and
 * reader-editions areas treat their file as a map with caller-chosen keys, where the key set
 * itself carries the data. Downloading newspapers are stored as JSON strings and parsed back with
 * Gson. The SSO and most in-app purchase accessors are package-private, so only classes in this
 * package can reach them.
 */
package com.telritec.mobile.news.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreferencesManager {
    /**
     * Tag passed to ExceptionHelper when a stored newspaper cannot be parsed.
     */
    private static final String TAG = PreferencesManager.class.getSimpleName();

    //--------------------------------------------------
    // Downloading reader newspapers prefs
    //--------------------------------------------------
    private static final String PREFS__DOWNLOADING_NEWSPAPERS = "prefs_downloading_newspapers";

    //--------------------------------------------------
    // Article prefs
    //--------------------------------------------------
    private static final String PREFS__ARTICLE = "prefs_article";

    //--------------------------------------------------
    // Favorites prefs
    //--------------------------------------------------
    private static final String PREFS__FAVORITES = "prefs_favorites";

    //--------------------------------------------------
    // Freemium prefs
    //--------------------------------------------------
    private static final String PREFS__FREEMIUM = "prefs_freemium";

    //--------------------------------------------------
    // GCM prefs
    //--------------------------------------------------
    private static final String PREFS__GCM = "prefs_gcm";

    //--------------------------------------------------
    // Menu prefs
    //--------------------------------------------------
    private static final String PREFS__MENU = "prefs_menu";

    /**
     * Key for the start-home flag in the menu file; getPrefsMenuStartHome returns false when it
     * was never set.
     */
    private static final String PREF_KEY__MENU__SMARTPHONE = "prefs_menu_smartphone";

    //--------------------------------------------------
    // Newspapers prefs
    //--------------------------------------------------
    private static final String PREFS__NEWSPAPERS = "prefs_newspapers";

    /**
     * Keys for the daily newspaper values; the URLs default to null, the date to 0 and both flags
     * to false.
     */
    private static final String PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_FULL_URL = "prefs_newspaper_dailyNewspaperFullUrl";
    private static final String PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_HALF_URL = "prefs_newspaper_dailyNewspaperHalfUrl";
    private static final String PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_DATE = "prefs_newspaper_dailyNewspaperDate";
    private static final String PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_IS_ON_DISK = "prefs_newspaper_isOnDisk";
    private static final String PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_IS_PURCHASED = "prefs_newspaper_isOnPurchased";

    //--------------------------------------------------
    // Purchase prefs
    //--------------------------------------------------
    private static final String PREFS__PURCHASE = "prefs_purchase";

    //--------------------------------------------------
    // InAppPurchase prefs
    //--------------------------------------------------
    private static final String PREFS__IN_APP_PURCHASE = "prefs_inAppPurchase";

    /**
     * Keys for in-app purchase values; both price strings default to "0 €" and the maximum
     * validity to 0.
     */
    private static final String PREF_KEY__IN_APP_PURCHASE__DAY_ACCESS_PRICE_STRING = "prefs_inAppPurchase_dayAccessPriceString";
    private static final String PREF_KEY__IN_APP_PURCHASE__SUBSCRIPTION_MONTH_PRICE_STRING = "prefs_inAppPurchase_subscriptionMonthPriceString";
    private static final String PREF_KEY__IN_APP_PURCHASE__DAY_ACCESS_MAX_TIME = "prefs_inAppPurchase_dayAccessMaxTime";

    //--------------------------------------------------
    // ReaderEditions prefs
    //--------------------------------------------------
    private static final String PREFS__READER_EDITIONS = "prefs_readerEditions";

    //--------------------------------------------------
    // Reader prefs
    //--------------------------------------------------
    private static final String PREFS__READER = "prefs_reader";

    /**
     * Key for the favorite edition; when absent, the getter falls back to the app's default
     * edition id.
     */
    private static final String PREF_KEY__READER__FAVORITE_EDITION_ID = "prefs_reader_favoriteEditionId";

    //--------------------------------------------------
    // SSO prefs
    //--------------------------------------------------
    private static final String PREFS__SSO = "prefs_sso";

    /**
     * Keys for the SSO session values; string keys default to null, access rights to false and the
     * freemium article count to 0.
     */
    private static final String PREF_KEY__SSO__LOGIN = "prefs_sso_login";
    private static final String PREF_KEY__SSO__PASSWORD = "prefs_sso_password";
    private static final String PREF_KEY__SSO__FULL_NAME = "prefs_sso_fullName";
    private static final String PREF_KEY__SSO__DEVICE_ID = "prefs_sso_deviceId";
    private static final String PREF_KEY__SSO__LOGIN_ID = "prefs_sso_loginId";
    private static final String PREF_KEY__SSO__LOGIN_TOKEN = "prefs_sso_loginToken";
    private static final String PREF_KEY__SSO__LOGIN_TOKEN_VALIDITY = "prefs_sso_loginTokenValidity";
    private static final String PREF_KEY__SSO__HAS_ACCESS_RIGHTS = "prefs_sso_hasAccessRights";
    private static final String PREF_KEY__SSO__NUMBER_FREEMIUM_ARTICLES = "prefs_sso_numberFreemiumArticles";

    //--------------------------------------------------
    // Startup prefs
    //--------------------------------------------------
    private static final String PREFS__STARTUP = "prefs_startup";

    /**
     * Key recording whether the cookie legal information was displayed; it defaults to false, so a
     * fresh install reads as not displayed.
     */
    private static final String PREF_KEY__STARTUP__COOKIE_LEGAL_INFORMATION_DISPLAYED = "prefs_startup_cookieLegalInformationDisplayed";

    //--------------------------------------------------
    // User prefs
    //--------------------------------------------------
    private static final String PREFS__USER = "prefs_user";

    //--------------------------------------------------
    // Helpers
    //--------------------------------------------------
    private static SharedPreferences getPrefs(Context pContext, String pPrefKey) {
        // Every accessor goes through this helper, so each area's values live in a separate
        // MODE_PRIVATE file named after the given key.
        return pContext.getSharedPreferences(pPrefKey, Context.MODE_PRIVATE);
    }

    //--------------------------------------------------
    // DOWNLOADING READER NEWSPAPERS
    //--------------------------------------------------
    public static void addPrefsReaderDownloadingNewspaper(Context pContext, String pKey, String pJsonNewspaper) {
        // The caller chooses the key; writing the same key again replaces the earlier JSON.
        getPrefs(pContext, PREFS__DOWNLOADING_NEWSPAPERS).edit().putString(pKey, pJsonNewspaper).commit();
    }

    public static void removePrefsReaderDownloadingNewspaper(Context pContext, String pKey) {
        // Removing a missing key changes nothing, and commit still runs.
        getPrefs(pContext, PREFS__DOWNLOADING_NEWSPAPERS).edit().remove(pKey).commit();
    }

    /**
     * Checks presence only; the stored JSON is not parsed, so this can be true while the getter
     * returns null.
     */
    public static boolean containsPrefsReaderDownloadingNewspaper(Context pContext, String pKey) {
        return getPrefs(pContext, PREFS__DOWNLOADING_NEWSPAPERS).contains(pKey);
    }

    public static REPNewspaper getPrefsReaderDownloadingNewspaper(Context pContext, String pKey) {
        // A null string means the key is absent, and the method then returns null without parsing.
        String newspaperStr = getPrefs(pContext, PREFS__DOWNLOADING_NEWSPAPERS).getString(pKey, null);
        if (newspaperStr != null) {
            try {
                // The TypeToken gives Gson the target type to build from the JSON.
                Type newspaperType = new TypeToken<REPNewspaper>() {}.getType();
                return new Gson().fromJson(newspaperStr, newspaperType);
            }
            catch (Exception e) {
                // A parse failure is reported and the method falls through to return null instead
                // of throwing.
                ExceptionHelper.handleException(TAG, e, true, "Could not retrieve articles from Gson.");
            }
        }
        return null;
    }

    /**
     * Builds one entry per stored key, parsing each value through
     * getPrefsReaderDownloadingNewspaper, so an unparseable value adds a null element; order
     * follows the map's key iteration.
     */
    public static List<REPNewspaper> getAllPrefsReaderDownloadingNewspaper(Context pContext) {
        List<REPNewspaper> newspapers = new ArrayList<>();

        // getAll returns every key in the file; each key is then read again by the getter rather
        // than from the map's values.
        Map<String, ?> downloadingNewspapers = getPrefs(pContext, PREFS__DOWNLOADING_NEWSPAPERS).getAll();
        for (String key : downloadingNewspapers.keySet()) {
            newspapers.add(PreferencesManager.getPrefsReaderDownloadingNewspaper(pContext, key));
        }
        return newspapers;
    }

    public static int sizeAllPrefsReaderDownloadingNewspaper(Context pContext) {
        // Counts stored keys without parsing, so entries that would fail to parse are counted too.
        return getPrefs(pContext, PREFS__DOWNLOADING_NEWSPAPERS).getAll().size();
    }

    //--------------------------------------------------
    // FREEMIUM
    //--------------------------------------------------
    public static void addPrefsFreemiumArticle(Context pContext, String pNodeId) {
        // The node id is both key and value because only the key's presence is checked.
        getPrefs(pContext, PREFS__FREEMIUM).edit().putString(pNodeId, pNodeId).commit();
    }

    public static boolean hasPrefsFreemiumArticle(Context pContext, String pNodeId) {
        // True once addPrefsFreemiumArticle was called for this node id.
        return getPrefs(pContext, PREFS__FREEMIUM).contains(pNodeId);
    }

    //--------------------------------------------------
    // IN APP PURCHASE
    //--------------------------------------------------
    static String getPrefsInAppPurchaseDayAccessPriceString(Context pContext) {
        // Returns "0 €" until a price string has been stored.
        return getPrefs(pContext, PREFS__IN_APP_PURCHASE).getString(PREF_KEY__IN_APP_PURCHASE__DAY_ACCESS_PRICE_STRING, "0 €");
    }

    static void setPrefsInAppPurchaseDayAccessPriceString(Context pContext, String pValue) {
        // Stores the price as display text; no number is parsed from it here.
        getPrefs(pContext, PREFS__IN_APP_PURCHASE).edit().putString(PREF_KEY__IN_APP_PURCHASE__DAY_ACCESS_PRICE_STRING, pValue).commit();
    }

    public static String getPrefsInAppPurchaseSubscriptionMonthPriceString(Context pContext) {
        // Same "0 €" default as the day-access price.
        return getPrefs(pContext, PREFS__IN_APP_PURCHASE).getString(PREF_KEY__IN_APP_PURCHASE__SUBSCRIPTION_MONTH_PRICE_STRING, "0 €");
    }

    static void setPrefsInAppPurchaseSubscriptionMonthPriceString(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__IN_APP_PURCHASE).edit().putString(PREF_KEY__IN_APP_PURCHASE__SUBSCRIPTION_MONTH_PRICE_STRING, pValue).commit();
    }

    static long getPrefsInAppPurchaseDayAccessMaxValidity(Context pContext) {
        // Returns 0 when no maximum validity has been stored.
        return getPrefs(pContext, PREFS__IN_APP_PURCHASE).getLong(PREF_KEY__IN_APP_PURCHASE__DAY_ACCESS_MAX_TIME, 0);
    }

    static void setPrefsInAppPurchaseDayAccessMaxValidity(Context pContext, long pValue) {
        getPrefs(pContext, PREFS__IN_APP_PURCHASE).edit().putLong(PREF_KEY__IN_APP_PURCHASE__DAY_ACCESS_MAX_TIME, pValue).commit();
    }

    //--------------------------------------------------
    // MENU
    //--------------------------------------------------
    public static boolean getPrefsMenuStartHome(Context pContext) {
        // Returns false until setPrefsMenuStartHome stores true.
        return getPrefs(pContext, PREFS__MENU).getBoolean(PREF_KEY__MENU__SMARTPHONE, false);
    }

    public static void setPrefsMenuStartHome(Context pContext, boolean pValue) {
        getPrefs(pContext, PREFS__MENU).edit().putBoolean(PREF_KEY__MENU__SMARTPHONE, pValue).commit();
    }

    //--------------------------------------------------
    // NEWSPAPERS
    //--------------------------------------------------
    public static String getPrefsNewspapersDailyNewspaperFullUrl(Context pContext) {
        // Returns null when no full URL has been stored.
        return getPrefs(pContext, PREFS__NEWSPAPERS).getString(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_FULL_URL, null);
    }

    public static void setPrefsNewspapersDailyNewspaperFullUrl(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__NEWSPAPERS).edit().putString(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_FULL_URL, pValue).commit();
    }

    public static void setPrefsNewspapersDailyNewspaperHalfUrl(Context pContext, String pValue) {
        // Written to the same newspapers file as the full URL, under its own key.
        getPrefs(pContext, PREFS__NEWSPAPERS).edit().putString(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_HALF_URL, pValue).commit();
    }

    public static long getPrefsNewspapersDailyNewspaperDate(Context pContext) {
        // Returns 0 until a date has been stored.
        return getPrefs(pContext, PREFS__NEWSPAPERS).getLong(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_DATE, 0);
    }

    public static void setPrefsNewspapersDailyNewspaperDate(Context pContext, long pValue) {
        getPrefs(pContext, PREFS__NEWSPAPERS).edit().putLong(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_DATE, pValue).commit();
    }

    public static boolean getPrefsNewspapersDailyNewspaperIsOnDisk(Context pContext) {
        // Returns false until the flag is set.
        return getPrefs(pContext, PREFS__NEWSPAPERS).getBoolean(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_IS_ON_DISK, false);
    }

    public static void setPrefsNewspapersDailyNewspaperIsOnDisk(Context pContext, boolean pValue) {
        getPrefs(pContext, PREFS__NEWSPAPERS).edit().putBoolean(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_IS_ON_DISK, pValue).commit();
    }

    public static boolean getPrefsNewspapersDailyNewspaperIsPurchased(Context pContext) {
        // Returns false until the flag is set.
        return getPrefs(pContext, PREFS__NEWSPAPERS).getBoolean(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_IS_PURCHASED, false);
    }

    public static void setPrefsNewspapersDailyNewspaperIsPurchased(Context pContext, boolean pValue) {
        getPrefs(pContext, PREFS__NEWSPAPERS).edit().putBoolean(PREF_KEY__NEWSPAPERS__DAILY_NEWSPAPER_IS_PURCHASED, pValue).commit();
    }

    //--------------------------------------------------
    // NUGG AD
    //--------------------------------------------------
    public static boolean getPrefsNuggAdEnabled(Context pContext) {
        // Stored in the app's default preferences file, shared with the settings screen, under a
        // key read from string resources; it returns true when the value was never set.
        return PreferenceManager.getDefaultSharedPreferences(pContext)
                .getBoolean(pContext.getString(R.string.settings__preference__nuggAdDisabled), true);
    }

    public static void setPrefsNuggAdEnabled(Context pContext, boolean pValue) {
        // Writes under the same resource key the getter reads, so a settings-screen preference
        // with that key sees this value.
        PreferenceManager.getDefaultSharedPreferences(pContext).edit()
                .putBoolean(pContext.getString(R.string.settings__preference__nuggAdDisabled), pValue).commit();
    }

    //--------------------------------------------------
    // READER EDITIONS
    //--------------------------------------------------
    public static String getPrefsReaderFavoriteEditionId(Context pContext) {
        // The default id is computed on every call, as Java evaluates the argument even when a
        // favorite is already stored.
        return getPrefs(pContext, PREFS__READER).getString(PREF_KEY__READER__FAVORITE_EDITION_ID, AppManager.getReaderEditionDefaultId(pContext));
    }

    public static void setPrefsReaderFavoriteEditionId(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__READER).edit().putString(PREF_KEY__READER__FAVORITE_EDITION_ID, pValue).commit();
    }

    public static void addPrefsReaderEdition(Context pContext, String pKey, String pValue) {
        // The caller's key and value are stored as given; an existing key is overwritten.
        getPrefs(pContext, PREFS__READER_EDITIONS).edit().putString(pKey, pValue).commit();
    }

    public static void clearPrefsReaderEditions(Context pContext) {
        // Clears every stored edition in one commit, leaving the file empty.
        getPrefs(pContext, PREFS__READER_EDITIONS).edit().clear().commit();
    }

    public static Map<String, ?> getPrefsReaderEditions(Context pContext) {
        // Returns the file's live key-value map; Android requires callers not to modify the
        // returned map.
        return getPrefs(pContext, PREFS__READER_EDITIONS).getAll();
    }

    //--------------------------------------------------
    // SSO
    //--------------------------------------------------
    static String getPrefsSSOLogin(Context pContext) {
        // Returns null until a login has been stored.
        return getPrefs(pContext, PREFS__SSO).getString(PREF_KEY__SSO__LOGIN, null);
    }

    static void setPrefsSSOLogin(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putString(PREF_KEY__SSO__LOGIN, pValue).commit();
    }

    static String getPrefsSSOPassword(Context pContext) {
        // Returns null until a password has been stored.
        return getPrefs(pContext, PREFS__SSO).getString(PREF_KEY__SSO__PASSWORD, null);
    }

    static void setPrefsSSOPassword(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putString(PREF_KEY__SSO__PASSWORD, pValue).commit();
    }

    static String getPrefsSSOFullName(Context pContext) {
        // Returns null until a full name has been stored.
        return getPrefs(pContext, PREFS__SSO).getString(PREF_KEY__SSO__FULL_NAME, null);
    }

    static void setPrefsSSOFullName(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putString(PREF_KEY__SSO__FULL_NAME, pValue).commit();
    }

    static String getPrefsSSODeviceId(Context pContext) {
        // Returns null until a device id has been stored.
        return getPrefs(pContext, PREFS__SSO).getString(PREF_KEY__SSO__DEVICE_ID, null);
    }

    static void setPrefsSSODeviceId(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putString(PREF_KEY__SSO__DEVICE_ID, pValue).commit();
    }

    static String getPrefsSSOLoginId(Context pContext) {
        // Returns null until a login id has been stored.
        return getPrefs(pContext, PREFS__SSO).getString(PREF_KEY__SSO__LOGIN_ID, null);
    }

    static void setPrefsSSOLoginId(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putString(PREF_KEY__SSO__LOGIN_ID, pValue).commit();
    }

    static String getPrefsSSOLoginToken(Context pContext) {
        // Returns null until a token has been stored.
        return getPrefs(pContext, PREFS__SSO).getString(PREF_KEY__SSO__LOGIN_TOKEN, null);
    }

    static void setPrefsSSOLoginToken(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putString(PREF_KEY__SSO__LOGIN_TOKEN, pValue).commit();
    }

    static String getPrefsSSOLoginTokenValidity(Context pContext) {
        // The validity is kept as a string, not a number, and defaults to null.
        return getPrefs(pContext, PREFS__SSO).getString(PREF_KEY__SSO__LOGIN_TOKEN_VALIDITY, null);
    }

    static void setPrefsSSOLoginTokenValidity(Context pContext, String pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putString(PREF_KEY__SSO__LOGIN_TOKEN_VALIDITY, pValue).commit();
    }

    static boolean getPrefsSSOHasAccessRights(Context pContext) {
        // Returns false until access rights are stored.
        return getPrefs(pContext, PREFS__SSO).getBoolean(PREF_KEY__SSO__HAS_ACCESS_RIGHTS, false);
    }

    static void setPrefsSSOHasAccessRight(Context pContext, boolean pValue) {
        getPrefs(pContext, PREFS__SSO).edit().putBoolean(PREF_KEY__SSO__HAS_ACCESS_RIGHTS, pValue).commit();
    }

    static int getPrefsSSONumberFreemiumArticles(Context pContext) {
        // Returns 0 until a count has been stored.
        return getPrefs(pContext, PREFS__SSO).getInt(PREF_KEY__SSO__NUMBER_FREEMIUM_ARTICLES, 0);
    }

    static void setPrefsSSONumberFreemiumArticles(Context pContext, int pNumberFreemiumArticles) {
        getPrefs(pContext, PREFS__SSO).edit().putInt(PREF_KEY__SSO__NUMBER_FREEMIUM_ARTICLES, pNumberFreemiumArticles).commit();
    }

    //--------------------------------------------------
    // STARTUP
    //--------------------------------------------------
    public static boolean getPrefsStartupCookieLegalInformationDisplayed(Context pContext) {
        // Returns false on first launch, before the setter has stored true.
        return getPrefs(pContext, PREFS__STARTUP).getBoolean(PREF_KEY__STARTUP__COOKIE_LEGAL_INFORMATION_DISPLAYED, false);
    }

    public static void setPrefsStartupCookieLegalInformationDisplayed(Context pContext, boolean pValue) {
        getPrefs(pContext, PREFS__STARTUP).edit().putBoolean(PREF_KEY__STARTUP__COOKIE_LEGAL_INFORMATION_DISPLAYED, pValue).commit();
    }
}
