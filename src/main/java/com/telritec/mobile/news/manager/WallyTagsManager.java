package com.telritec.mobile.news.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ViewGroup;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.common.util.cache.TTLCache;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.WallyTagsInfo;
import com.telritec.mobile.news.webservice.DataProvider;

import java.util.Date;

/**
 * Fetches Wally Tags info for the DFP and NuggAd scripts through loaders and caches results in
 * memory. Each load gets a new loader id built from the current time (and, for DFP, the ad
 * position, so ads asked for in the same millisecond do not replace each other), so restartLoader
 * never hands back a previous load's result. Reuse across loads comes only from the cache.
 */
public class WallyTagsManager {

    // Parameters
    public static final String WALLY_TAGS__DEFAULT__CONTEXT = "/";
    public static final String WALLY_TAGS__DEFAULT__PAGE_TYPE = "/";

    // Script Type
    private static final String SCRIPT_TYPE__NUGG_AD = "NuggAdMob";
    /**
     * Script types are the first part of the cache key and are also passed to DataProvider, so DFP
     * and NuggAd results never share cache entries.
     */
    private static final String SCRIPT_TYPE__DFP = "DFPMob";

    // Parameters - Domain
    private static final String WALLY_TAGS__DOMAIN__ANDROID = "android";

    // Parameters - Edition
    private static final String WALLY_TAGS__EDITION__TAB = "tab";
    private static final String WALLY_TAGS__EDITION__SMART = "smart";

    // Parameters - Page Type
    private static final String WALLY_TAGS__PAGE_TYPE__DETAILS = "details";
    private static final String WALLY_TAGS__PAGE_TYPE__INDEX = "index";
    private static final String WALLY_TAGS__PAGE_TYPE__READER = "reader";
    private static final String WALLY_TAGS__PAGE_TYPE__SPLASH = "splash";

    // Cache
    private static final int WALY_TAGS__CACHE_MAX_ELEMENTS = 100;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms. This fits in int arithmetic before widening to long.
     */
    private static final long WALY_TAGS__CACHE_TTL = 2 * 60 * 60 * 1000; // 2 hours
    /**
     * This cache is static and shared by every loader. It holds up to 100 keys, each valid for two
     * hours.
     */
    private static TTLCache<String, WallyTagsInfo> sCacheWallyTags = new TTLCache<>(
            WALY_TAGS__CACHE_MAX_ELEMENTS, WALY_TAGS__CACHE_TTL);

    // ---------------------------------------------------------------------------------------------
    // W A L L Y   T A G S   L O A D E R   I D
    // ---------------------------------------------------------------------------------------------

    /**
     * Get the Wally Tags Loader ID
     *
     * @param scriptType             the script type
     * @param wallyTagsNuggadContext the current context
     * @return the Loader ID
     */
    private static int getWallyTagsLoaderId(final String scriptType,
                                            final String wallyTagsNuggadContext) {

        // Loader Unique Id
        // Need to be diff to avoid results recycling
        final String loaderId = String.format(AppManager.getLocale(), "%s%s%d", scriptType,
                wallyTagsNuggadContext, new Date().getTime());

        // Return
        return Math.abs(loaderId.hashCode());
    }

    /**
     * The key joins the four values with underscores. For example, DFP with context "/" and
     * IMU_ARTICLE gives "DFPMob_/_details_article_pave".
     */
    private static String getWallyTagsCacheKey(final String scriptType,
                                               final String wallyTagsContext, final String wallyTagsPageType,
                                               final String wallyTagsPosition) {
        // String.format writes a null argument as "null", so a null context or position still
        // yields a usable key.
        return String.format(AppManager.getLocale(), "%s_%s_%s_%s", scriptType, wallyTagsContext,
                wallyTagsPageType, wallyTagsPosition);
    }

    // ---------------------------------------------------------------------------------------------
    // W A L L Y    T A G S    L O A D E R S
    // ---------------------------------------------------------------------------------------------

    static void loadWallyTagsDFP(final Context context, final LoaderManager loaderManager,
                                 final DFPManager.AdType adType, final DFPManager.AdPosition adPosition,
                                 final boolean isImpressionEnabled,
                                 @Nullable final ViewGroup adContainer, @Nullable final String wallyTagsContext) {
        // Load Data
        final WallyTagsDFPLoaderCallback callback = new WallyTagsDFPLoaderCallback(context,
                SCRIPT_TYPE__DFP, adType, adPosition, adContainer, wallyTagsContext,
                isImpressionEnabled);
        callback.mLoaderManager = loaderManager;
        loaderManager.restartLoader(
                getWallyTagsLoaderId(SCRIPT_TYPE__DFP, wallyTagsContext + adPosition), null,
                callback);
    }

    /**
     * Load the Wally Tag from NuggAd API
     *
     * @param context             the current context
     * @param loaderManager       the loader manager
     * @param wallyTagsContext    the page context
     * @param wallyTagsPageType   the page type
     * @param wallyTagsPosition   the page position
     */
    static void loadWallyTagsNuggAd(final Context context, final LoaderManager loaderManager,
                                    final String wallyTagsContext, final String wallyTagsPageType,
                                    final String wallyTagsPosition) {
        // Load Data
        final WallyTagsNuggAdLoaderCallback callback = new WallyTagsNuggAdLoaderCallback(context,
                SCRIPT_TYPE__NUGG_AD, wallyTagsContext, wallyTagsPageType, wallyTagsPosition);
        callback.mLoaderManager = loaderManager;
        loaderManager.restartLoader(
                getWallyTagsLoaderId(SCRIPT_TYPE__NUGG_AD, wallyTagsContext), null,
                callback);
    }

    // ---------------------------------------------------------------------------------------------
    // W A L L Y   T A G S   G E T T E R S
    // ---------------------------------------------------------------------------------------------

    // Domain --------------------------------------------------------------------------------------

    /**
     * Get Wally Tags Domain.
     *
     * @return the Wally Tags Domain (android).
     */
    public static String getWallyTagsDomain() {
        return WallyTagsManager.WALLY_TAGS__DOMAIN__ANDROID;
    }

    // Edition -------------------------------------------------------------------------------------

    /**
     * Get Wally Tags Edition.
     *
     * @return the Wally Tags Edition (smart or tab).
     */
    public static String getWallyTagsEdition(Context context) {
        // Large and xlarge screens report "tab"; all others report "smart".
        return AppHelper.isLargeOrXLargeScreen(context) ? WALLY_TAGS__EDITION__TAB
                : WALLY_TAGS__EDITION__SMART;
    }

    // PageType ------------------------------------------------------------------------------------

    /**
     * Get the Wally Tags Page Type.
     *
     * @return the Page Type (splash, index, reader or details).
     */
    private static String getWallyTagsPageType(DFPManager.AdPosition adPosition) {
        // Only the splash, article and reader positions get their own page type.
        String pageType;

        // Splash
        if (DFPManager.AdPosition.INTERSTITIAL_SPLASH == adPosition) {
            pageType = WALLY_TAGS__PAGE_TYPE__SPLASH;

            // Details
        } else if (DFPManager.AdPosition.BANNER_ARTICLE == adPosition
                || DFPManager.AdPosition.IMU_ARTICLE == adPosition) {
            pageType = WALLY_TAGS__PAGE_TYPE__DETAILS;

            // Reader
        } else if (DFPManager.AdPosition.INTERSTITIAL_READER == adPosition) {
            pageType = WALLY_TAGS__PAGE_TYPE__READER;

            // Index (by default)
        } else {
            // This branch covers index interstitial, banner and IMU, all native ads, and a null
            // position.
            pageType = WALLY_TAGS__PAGE_TYPE__INDEX;
        }

        // Return
        return pageType;
    }

    // Position ------------------------------------------------------------------------------------

    /**
     * Get the Wally Tags DFP Position.
     *
     * @param adPosition the ad position.
     * @return the position (string) of the ad position.
     */
    private static String getWallyTagsDFPPosition(DFPManager.AdPosition adPosition) {
        // Positions not listed below leave this null. The DFP loader then caches and requests with
        // a null position.
        String position = null;

        // Interstitial
        if (DFPManager.AdPosition.INTERSTITIAL_INDEX == adPosition
                || DFPManager.AdPosition.INTERSTITIAL_SPLASH == adPosition) {
            // Splash and index interstitials share the same position string and differ only by
            // page type, "splash" versus "index".
            position = "hp_interstitiel";

            // Banner
        } else if (DFPManager.AdPosition.BANNER_INDEX == adPosition) {
            position = "hp_banniere";

            // IMU
        } else if (DFPManager.AdPosition.IMU_INDEX == adPosition) {
            position = "hp_pave";

            // native
        } else if (DFPManager.AdPosition.NATIVE_AD_1 == adPosition) {
            position = "hp_publi_info_1";
        } else if (DFPManager.AdPosition.NATIVE_AD_2 == adPosition) {
            position = "hp_publi_info_2";
        } else if (DFPManager.AdPosition.NATIVE_AD_3 == adPosition) {
            position = "hp_publi_info_3";

            // Article banner
        } else if (DFPManager.AdPosition.BANNER_ARTICLE == adPosition) {
            position = "article_banniere";

            // Article IMU
        } else if (DFPManager.AdPosition.IMU_ARTICLE == adPosition) {
            position = "article_pave";

            // Reader Interstitiel
        } else if (DFPManager.AdPosition.INTERSTITIAL_READER == adPosition) {
            position = "pdf_interstitiel";
        }

        // Return
        return position;
    }

    // ---------------------------------------------------------------------------------------------
    // W A L L Y   T A G S   L O A D E R   A S Y N C
    // ---------------------------------------------------------------------------------------------

    /**
     * Load Wally Tags Loader Async
     */
    private static class WallyTagsLoaderAsync extends AbstractAsyncTaskLoader<WallyTagsInfo> {

        // Members
        private String mScriptType;
        /**
         * The four values are fixed at construction. They form the cache key and the request
         * parameters.
         */
        private String mWtContext;
        private String mWtPageType;
        private String mWtPosition;

        /**
         * Constructor
         *
         * @param context the current context.
         */
        WallyTagsLoaderAsync(final String scriptType, Context context, final String wtContext,
                             final String wtPageType, final String wtPosition) {
            super(context);

            mScriptType = scriptType;
            mWtContext = wtContext;
            mWtPageType = wtPageType;
            mWtPosition = wtPosition;
        }

        /**
         * Runs off the main thread. A cache hit skips the network entirely.
         */
        @Override
        public WallyTagsInfo loadInBackground() {

            WallyTagsInfo wallyTagsInfo = null;

            // Cache Key
            final String cacheKey = WallyTagsManager.getWallyTagsCacheKey(mScriptType, mWtContext,
                    mWtPageType, mWtPosition);

            // Cache
            wallyTagsInfo = WallyTagsManager.sCacheWallyTags.getValue(cacheKey);

            // In Cache
            if (wallyTagsInfo != null) {
                LogsManager.log(LogsManager.LogType.WALLY_TAGS, String.format(
                        AppManager.getLocale(),
                        "loadWallyTag(): Get WallyTags info from cache for: %s", cacheKey));
            }

            // In Webservice
            else {
                LogsManager.log(LogsManager.LogType.WALLY_TAGS, String.format(
                        AppManager.getLocale(),
                        "loadWallyTag(): Download WallyTags info for: %s", cacheKey));

                // The argument order is page type then context, which differs from the cache key
                // order.
                wallyTagsInfo = DataProvider.getWallyTagsInfo(getContext(), mScriptType,
                        mWtPageType, mWtContext, mWtPosition);

                // No Information
                if (wallyTagsInfo == null) {

                    // Log
                    LogsManager.log(LogsManager.LogType.WALLY_TAGS, String.format(
                            AppManager.getLocale(), "onLoadFinished(): No information for: %s",
                            cacheKey));

                } else {

                    // Save in cache
                    LogsManager.log(LogsManager.LogType.WALLY_TAGS, String.format(
                            AppManager.getLocale(), "onLoadFinished(): Caching for: %s", cacheKey));
                    // Only non-null results are cached, so an empty answer is retried on the next
                    // load instead of being remembered for two hours.
                    WallyTagsManager.sCacheWallyTags.putValue(cacheKey, wallyTagsInfo);
                }
            }

            // Return
            return wallyTagsInfo;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // W A L L Y   T A G S   L O A D E R   C A L L B A C K
    // ---------------------------------------------------------------------------------------------

    /**
     * DFP Loader Callback.
     */
    private static class WallyTagsDFPLoaderCallback implements LoaderManager.LoaderCallbacks<WallyTagsInfo> {

        // Members
        private Context mContext;
        /**
         * Keeps the ad details so the result can be handed to DFPManager once loading finishes.
         */
        private String mScriptType;
        private String mWtContext;
        private String mWtPageType;
        private String mWtPosition;
        private DFPManager.AdType mAdType;
        private DFPManager.AdPosition mAdPosition;
        private ViewGroup mAdContainer;
        private boolean mIsImpressionEnabled;
        private LoaderManager mLoaderManager;

        /**
         * Constructor
         *
         * @param context            the current context.
         * @param adType             the ad type.
         * @param adPosition         the ad position.
         * @param adContainer        the ad container.
         * @param isImpressionEnable whether impressions are enabled
         */
        WallyTagsDFPLoaderCallback(Context context, final String scriptType,
                                   DFPManager.AdType adType, DFPManager.AdPosition adPosition,
                                   ViewGroup adContainer, final String wtContext, boolean isImpressionEnable) {
            mContext = context;
            mScriptType = scriptType;
            mAdType = adType;
            mAdPosition = adPosition;
            mAdContainer = adContainer;
            mIsImpressionEnabled = isImpressionEnable;

            mWtContext = wtContext;
            // Page type and position come from the ad position here. Callers pass only the
            // context.
            mWtPageType = WallyTagsManager.getWallyTagsPageType(mAdPosition);
            mWtPosition = WallyTagsManager.getWallyTagsDFPPosition(mAdPosition);
        }

        @Override
        public Loader<WallyTagsInfo> onCreateLoader(int id, Bundle args) {

            LogsManager.log(LogsManager.LogType.WALLY_TAGS, String.format(
                    AppManager.getLocale(),
                    "onCreateLoader(): Get WallyTags info for: [PageType: %s]  [Context: %s]  [Position: %s]",
                    mWtPageType, mWtContext, mWtPosition));

            // Async Loader Data
            return new WallyTagsLoaderAsync(mScriptType, mContext, mWtContext, mWtPageType,
                    mWtPosition);
        }

        /**
         * The result is forwarded even when null, so DFPManager must handle the case where no tags
         * were fetched.
         */
        @Override
        public void onLoadFinished(Loader<WallyTagsInfo> loader, WallyTagsInfo wallyTagsInfo) {

            // Initialize the DFPManager
            DFPManager.onGetWallyTagsInfo(mContext, wallyTagsInfo, mAdType, mAdPosition, mAdContainer, mIsImpressionEnabled);

            // Each load uses a new loader id, so release this loader once its result is delivered
            if (mLoaderManager != null) {
                mLoaderManager.destroyLoader(loader.getId());
            }
        }

        /**
         * Nothing is held that depends on the loader's data, so there is nothing to release.
         */
        @Override
        public void onLoaderReset(Loader<WallyTagsInfo> loader) { }
    }

    /**
     * NuggAd Loader Callback
     */
    private static class WallyTagsNuggAdLoaderCallback implements LoaderManager.LoaderCallbacks<WallyTagsInfo> {

        // Members
        private Context mContext;
        private String mScriptType;
        private String mWtContext;
        private String mWtPageType;
        private String mWtPosition;
        private LoaderManager mLoaderManager;

        /**
         * Constructor
         *
         * @param context the current context.
         */
        WallyTagsNuggAdLoaderCallback(Context context, final String scriptType,
                                      final String wtContext, final String wtPageType, final String wtPosition) {
            mContext = context;
            mScriptType = scriptType;
            mWtContext = wtContext;
            mWtPageType = wtPageType;
            mWtPosition = wtPosition;
        }

        @Override
        public Loader<WallyTagsInfo> onCreateLoader(int id, Bundle args) {

            LogsManager.log(LogsManager.LogType.WALLY_TAGS, String.format(
                    AppManager.getLocale(),
                    "onCreateLoader(): Get WallyTags info for: [PageType: %s]  [Context: %s]  [Position: %s]",
                    mWtPageType, mWtContext, mWtPosition));

            // Create Async Loader Data
            return new WallyTagsLoaderAsync(mScriptType, mContext, mWtContext, mWtPageType,
                    mWtPosition);
        }

        /**
         * The result is forwarded unchanged, including null when neither the cache nor the
         * webservice returned data.
         */
        @Override
        public void onLoadFinished(Loader<WallyTagsInfo> loader, WallyTagsInfo wallyTagsInfo) {
            // Initialize the NuggAdManager
            NuggAdManager.onGetWallyTagsInfo(mContext, wallyTagsInfo);

            // Each load uses a new loader id, so release this loader once its result is delivered
            if (mLoaderManager != null) {
                mLoaderManager.destroyLoader(loader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<WallyTagsInfo> loader) { }
    }
}
