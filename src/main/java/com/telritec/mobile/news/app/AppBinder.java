/*
 * Groups the application's start-up wiring into static steps that each take the Application.
 * loadLibraries starts third-party SDKs, the image loader, the push manager and a process-wide
 * cookie handler, and most steps run only when an AppManager feature flag is on. loadManagers
 * initialises the app's own singleton managers and then the analytics trackers. Each
 * bindFactoriesFor method first calls FactoryManager.init and then registers implementation
 * classes for that edition. The slots a binder leaves unset keep whatever FactoryManager.init
 * gives them.
 */
package com.telritec.mobile.news.app;

import android.app.Application;
import android.preference.PreferenceManager;

import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.factory.impl.abstractstore.V1AbstractStoreFactoryImpl;
import com.telritec.mobile.news.factory.impl.accessmanager.DefaultAccessManagerImpl;
import com.telritec.mobile.news.factory.impl.accessmanager.EstEclairAccessManagerImpl;
import com.telritec.mobile.news.factory.impl.accessmanager.LeSoirAccessManagerImpl;
import com.telritec.mobile.news.factory.impl.accessmanager.UnionAccessManagerImpl;
import com.telritec.mobile.news.factory.impl.accessmanager.VDNAccessManagerImpl;
import com.telritec.mobile.news.factory.impl.dataprovider.MetroDataProviderImpl;
import com.telritec.mobile.news.factory.impl.registration.FRRegistrationFactoryImpl;
import com.telritec.mobile.news.factory.impl.urlbuilder.OldVDNUrlBuilderImpl;
import com.telritec.mobile.news.manager.Ad4ScreenManager;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.FactoryManager;
import com.telritec.mobile.news.manager.LocatorManager;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;
import com.telritec.mobile.news.manager.dpi.DBArticlesManager;
import com.telritec.mobile.news.manager.replica.DBNewspapersManager;
import com.telritec.mobile.news.manager.replica.DownloadManager;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.outbrain.OBSDK.Outbrain;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Holds no instance state; every member is static and acts on the Application passed in or on
 * singletons.
 */
public class AppBinder {

    /**
     * Holds the simple class name, "AppBinder", as a log tag.
     */
    public static String TAG = AppBinder.class.getSimpleName();

    /**
     * @param application Application.
     */
    public static void loadLibraries(Application application) {
        // Twitter & Crashlytics SDK
        if (AppManager.isFeatureSocialTwitterEnabled(application)) {
            // Consumer key and secret come from string resources, so each build flavour can supply
            // its own.
            TwitterAuthConfig authConfig = new TwitterAuthConfig(application.getString(R.string.conf_social_twitter_consumerKey), application.getString(R.string.conf_social_twitter_consumerSecret));
            // Crashlytics starts here too, so enabling Twitter also enables crash reporting
            // whatever the Crashlytics flag says.
            Fabric.with(application, new Crashlytics(), new TwitterCore(authConfig), new TweetUi());
        } else if (AppManager.isFeatureAnalyticsCrashlyticsEnabled(application)) {
            // With both flags off, Fabric is never initialised.
            Fabric.with(application, new Crashlytics());
        }
        // Image Loader
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(application).build());

        // Outbrain
        if (AppManager.isFeatureAdvertisingOutbrainEnabled(application)) {
            // Outbrain is registered only when its flag is on, using the app key read from
            // AppManager.
            Outbrain.register(application, AppManager.getAdvertisingOutbrainAppKey(application));
        }

        // Ad4Screen
        boolean pushEnabled = PreferenceManager.getDefaultSharedPreferences(application).getBoolean(application.getString(R.string.settings__preference__notificationsEnabled), true);
        // The preference defaults to true, so push is enabled until the user has stored the
        // setting as off.
        if (pushEnabled) {
            Ad4ScreenManager.enable(application);
        } else {
            // The disable call is explicit, so a stored false turns the push manager off on every
            // start rather than leaving its earlier state.
            Ad4ScreenManager.disable(application);
        }

        // Cookie
        CookieHandler cookieHandler = new CookieManager();
        // Replaces the JVM-wide default, so cookies received by HttpURLConnection requests are
        // kept in memory and sent back for the rest of the process.
        java.net.CookieHandler.setDefault(cookieHandler);

        // Gemius
        if (AppManager.isFeatureAnalyticsGemiusEnabled(application)) {
            // All four Gemius parameters come from AppManager and are read only when the feature
            // flag is on.
            AnalyticsManager.initGemius(application, AppManager.getAnalyticsGemiusIdentifier(application), AppManager.getAnalyticsGemiusKey(application), AppManager.getAnalyticsGemiusSubs(application), AppManager.getAnalyticsGemiusLang(application));
        }
    }

    /**
     * @param application Application.
     */
    public static void loadManagers(Application application) {
        // App Manager
        AppManager.init(application);

        // Credentials
        CredentialsManager.init(application);

        // Article manager
        ArticlesManager.init(application);

        // Location
        LocatorManager.init(application);

        // Database managers
        DBArticlesManager.init(application);
        // Both database managers are initialised before the download manager below.
        DBNewspapersManager.init(application);

        // DFP manager
        DFPManager.init(application);

        // Download manager
        DownloadManager.init();
        // Runs only after DownloadManager.init() has prepared the manager. Its new queue holds
        // nothing to start, so no receiver is needed.
        DownloadManager.handleDownloadsEnded(application, null);

        // GA
        if (AppManager.isFeatureAnalyticsGoogleAnalyticsEnabled(application)) {
            // Google Analytics receives the tracking id only when its flag is on.
            AnalyticsManager.initGoogleAnalytics(application, AppManager.getAnalyticsGoogleAnalyticsTrackingId(application));
        }

        // Xiti
        if (AppManager.isFeatureAnalyticsXitiEnabled(application)) {
            // Xiti is initialised with two site values from AppManager, read only when its flag is
            // on.
            AnalyticsManager.initXiti(application, AppManager.getAnalyticsXitiXtsdStandard(application), AppManager.getAnalyticsXitiXtsdSite(application));
        }

        // Gemius
        if (AppManager.isFeatureAnalyticsGemiusEnabled(application)) {
            // Uses the same flag and the same four parameters as the Gemius step in loadLibraries.
            AnalyticsManager.initGemius(application, AppManager.getAnalyticsGemiusIdentifier(application), AppManager.getAnalyticsGemiusKey(application), AppManager.getAnalyticsGemiusSubs(application), AppManager.getAnalyticsGemiusLang(application));
        }
    }

    /**
     * @param application Application.
     */
    public static void doUpgrades(Application application) {
    }

    /**
     * @param application Application.
     */
    public static void doResets(Application application) {
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForVDN(Application application) {
        // Every binder makes this call before any setter.
        FactoryManager.init(application);
        FactoryManager.setAccessManagerFactory(VDNAccessManagerImpl.class);
        // The registration factory is set only by this binder and by the VECO, Union and EstEclair
        // binders.
        FactoryManager.setRegistrationFactory(FRRegistrationFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForOldVDN(Application application) {
        // Applies the full VDN binding first, so this variant differs only in the URL builder set
        // next.
        bindFactoriesForVDN(application);
        // Unlike the other setters, this one also takes the Application.
        FactoryManager.setUrlBuilderFactory(application, OldVDNUrlBuilderImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForVECO(Application application) {
        // Registers the same access manager and registration classes as bindFactoriesForVDN.
        FactoryManager.init(application);
        FactoryManager.setAccessManagerFactory(VDNAccessManagerImpl.class);
        FactoryManager.setRegistrationFactory(FRRegistrationFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForUnion(Application application) {
        FactoryManager.init(application);
        // Only the access manager class differs from the VDN binding; registration is the same.
        FactoryManager.setAccessManagerFactory(UnionAccessManagerImpl.class);
        FactoryManager.setRegistrationFactory(FRRegistrationFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForEstEclair(Application application) {
        FactoryManager.init(application);
        // Follows the Union pattern with its own access manager class.
        FactoryManager.setAccessManagerFactory(EstEclairAccessManagerImpl.class);
        FactoryManager.setRegistrationFactory(FRRegistrationFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForLeSoir(Application application) {
        FactoryManager.init(application);
        FactoryManager.setAccessManagerFactory(LeSoirAccessManagerImpl.class);
        // This binder sets an access manager and the V1 abstract store, but no registration
        // factory.
        FactoryManager.setAbstractStoreFactory(V1AbstractStoreFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForLeSoirSports(Application application) {
        FactoryManager.init(application);
        // Sets the V1 store only; the access manager slot keeps what FactoryManager.init gives it.
        FactoryManager.setAbstractStoreFactory(V1AbstractStoreFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForSudpresse(Application application) {
        FactoryManager.init(application);
        // Uses the default access manager together with the V1 store.
        FactoryManager.setAccessManagerFactory(DefaultAccessManagerImpl.class);
        FactoryManager.setAbstractStoreFactory(V1AbstractStoreFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForSudpresseSports(Application application) {
        FactoryManager.init(application);
        // Mirrors bindFactoriesForLeSoirSports: only the V1 store is set.
        FactoryManager.setAbstractStoreFactory(V1AbstractStoreFactoryImpl.class);
    }

    /**
     * @param application Application.
     */
    public static void bindFactoriesForMetro(Application application) {
        FactoryManager.init(application);
        // This is the only binder that sets a data provider factory.
        FactoryManager.setDataProviderFactory(MetroDataProviderImpl.class);
        FactoryManager.setAbstractStoreFactory(V1AbstractStoreFactoryImpl.class);
    }
}
