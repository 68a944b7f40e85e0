package com.telritec.mobile.news.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.WallyTagsInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.Map;

/**************************************************************************************************
 * DFPManager
 *
 * Helper to use the DFP ads.
 **************************************************************************************************/
public class DFPManager {
    /**************************************************
     * ENUMERATION
     **************************************************/

    public enum AdPosition {
        // Interstitial / HP Splash
        INTERSTITIAL_SPLASH,
        // Interstitial / HP
        INTERSTITIAL_INDEX,
        // Interstitial / Reader
        INTERSTITIAL_READER,
        // Banner / HP
        BANNER_INDEX,
        // Banner / Reader
        BANNER_ARTICLE,
        // IMU / HP
        IMU_INDEX,
        // IMU / Reader
        IMU_ARTICLE,
        // Native ad / HP ad 1
        NATIVE_AD_1,
        // Native ad / HP ad 2
        NATIVE_AD_2,
        // Native ad / HP ad 3
        NATIVE_AD_3
    }

    public enum AdType {
        // Interstitial
        INTERSTITIAL,
        // Banner
        BANNER,
        // IMU
        IMU,
        // Native
        NATIVE_AD
    }


    /**************************************************
     * CONSTANTS
     **************************************************/

    // region Constants
    static final String WALLY_TAGS__POSITION__DFP__ARTICLE_BANNER = "article_banniere";
    /**
     * Position keys sent for Wally tag lookups. They are package-private so other classes in this
     * package can read them.
     */
    static final String WALLY_TAGS__POSITION__DFP__ARTICLE_PAVE = "article_pave";
    static final String WALLY_TAGS__POSITION__DFP__READER_INTERSTITIAL = "pdf_interstitiel";
    static final String WALLY_TAGS__POSITION__DFP__HOME_PAGE_BANNER = "hp_banniere";
    static final String WALLY_TAGS__POSITION__DFP__HOME_PAGE_INTERSTITIAL = "hp_interstitiel";
    static final String WALLY_TAGS__POSITION__DFP__HOME_PAGE_NATIVE_AD_1 = "hp_publi_info_1";
    static final String WALLY_TAGS__POSITION__DFP__HOME_PAGE_NATIVE_AD_2 = "hp_publi_info_2";
    static final String WALLY_TAGS__POSITION__DFP__HOME_PAGE_NATIVE_AD_3 = "hp_publi_info_3";
    static final String WALLY_TAGS__POSITION__DFP__HOME_PAGE_PAVE = "hp_pave";

    /**
     * Test ad units used only when the advertising environment is STAGE; see getDefaultUnitId().
     */
    private static final String TESTING__UNIT_ID__BANNER = "/6499/example/banner";
    private static final String TESTING__UNIT_ID__INTERSTITIAL = "/6499/example/interstitial";
    private static final String TESTING__UNIT_ID__NATIVE_ADS = "/6499/example/native";
    // endregion Constants


    /**************************************************
     * PRIVATE STATIC VARIABLES
     **************************************************/

    // region Variables

    private static PublisherInterstitialAd mViewAdInterstitial;
    /**
     * Set by init(). It is used for every ad type outside STAGE, so a single unit id serves
     * interstitials, banners, IMUs and native ads alike.
     */
    private static String sDefaultUnitId;
    /**
     * One correlator is shared by every request built here, so ads loaded on the same page are
     * grouped together until onPageChanged() resets it.
     */
    private static Correlator sCorrelator;

    /**
     * When true, loadAd() defers to WallyTagsManager and returns null. The ad is only built later,
     * through onGetWallyTagsInfo().
     */
    private static boolean sUseWallyTags;

    // endregion Variables


    /**************************************************
     * PUBLIC STATIC METHODS
     **************************************************/


    // region Initializers

    /**
     * Init method to call during the initialization of the application.
     *
     * @param context The application context
     */
    public static void init(Context context) {
        sDefaultUnitId = AppManager.getAdvertisingDfpUnitId(context);
        // Wally tags are never used in STAGE, even when the feature is enabled, so STAGE always
        // falls through to the test unit ids.
        sUseWallyTags = AppManager.isFeatureAdvertisingWallyTagsEnabled(context) && (AppManager.Environment.STAGE != AppManager.getEnvironmentAdvertising(context));
        // Calling init() again replaces the correlator. Ad views created earlier keep the old
        // instance.
        sCorrelator = new Correlator();
    }

    // endregion Initializers


    // region Initializers

    /**
     * Delay before starting to load the advertising on the pager.
     * It's useful to initiate the advertising on the pager, after the method setContentView().
     */
    public static long getTimeToStartLoadingAdvertisingOnPager() {
        // Milliseconds, so loading starts half a second after the caller schedules it.
        return 500L;
    }

    // endregion Initializers


    // region Ad

    /**
     * Method called to load an Ad.
     *
     * @param context  The context from which the request is called
     * @param type     The Ad type that will be loaded
     * @param position The position of the Ad
     * @param isImpressionEnabled Whether the manual impressions are enabled for the ad.
     * @return ADNW object
     */
    public static Object loadAd(@NonNull Context context, @NonNull LoaderManager loaderManager, @NonNull AdType type, @NonNull AdPosition position, boolean isImpressionEnabled, @Nullable String wallyTagcontext) {
        // No container is passed. Banner and IMU views loaded through this overload are requested
        // but never attached, because DFPBannerListener only shows an ad when it has a container.
        return loadAd(context, loaderManager, type, position, isImpressionEnabled, null, wallyTagcontext);
    }

    /**
     * Method called to load an Ad.
     *
     * @param context  The context from which the request is called
     * @param type     The Ad type that will be loaded
     * @param position The position of the Ad
     * @param isImpressionEnabled Whether the manual impressions are enabled for the ad.
     * @param adContainer The container where the native Ad will be added
     * @return ADNW object
     */
    public static Object loadAd(@NonNull Context context, @NonNull LoaderManager loaderManager, @NonNull AdType type, @NonNull AdPosition position, boolean isImpressionEnabled, @Nullable ViewGroup adContainer, @Nullable String wallyTagcontext) {
        Object result = null;
        // A null Wally context becomes "/", so WallyTagsManager never receives null.
        wallyTagcontext = (null==wallyTagcontext) ? "/" : wallyTagcontext ;

        // The container is collapsed before any request, so it stays hidden until a load succeeds
        // and stays hidden on failure.
        hideBanner(adContainer);

        // We check if we must load Wally Tags
        if(sUseWallyTags){
            // The lookup is asynchronous. This branch always returns null, and the ad object is
            // never handed back to the caller.
            WallyTagsManager.loadWallyTagsDFP(context, loaderManager, type, position, isImpressionEnabled, adContainer, wallyTagcontext);
        } else {
            result = prepareAd(context, type, position, adContainer, getDefaultUnitId(context, type), isImpressionEnabled, null);
        }
        // Non-null only for an interstitial, banner or IMU on the default path. Every other case
        // returns null.
        return result;
    }


    /**
     * Method to resume the ads
     *
     * @param adView The ad view
     */
    public static void resumeAd(Object adView) {
        // Only PublisherAdView is handled. Interstitials, native results (always null) and other
        // objects are ignored.
        if (null != adView && adView instanceof PublisherAdView) {
            ((PublisherAdView) adView).resume();
        }
    }

    /**
     * Method to pause the ads
     *
     * @param adView The ad view
     */
    public static void pauseAd(Object adView) {
        if (null != adView && adView instanceof PublisherAdView) {
            ((PublisherAdView) adView).pause();
        }
    }

    /**
     * Method to destroy the ads
     *
     * @param adView The ad view
     */
    public static void destroyAd(Object adView) {
        if (null != adView && adView instanceof PublisherAdView) {
            ((PublisherAdView) adView).destroy();
        }
    }

    // endregion Ad


    // region Correlator

    /**
     * It will renew the correlator whenever the page change
     */
    public static void onPageChanged() {
        // Does nothing before init(). Afterwards, the next requests start a new correlation group.
        if (null != sCorrelator) {
            sCorrelator.reset();
        }
    }

    // endregion Correlator


    /**************************************************
     * PACKAGE STATIC METHODS
     **************************************************/


    // region Wally Tags

    /**
     * Method called in the WallyTags manager, when it receives the DFP unit Id via Wally.
     *
     * @param context  The context from which the request is called
     * @param info     The info given by Wally
     * @param type     The type of ad that will be loaded
     * @param position The position of the ad
     * @param adContainer The container for native ads
     * @param isImpressionEnabled Whether the manual impressions are enabled for the ad.
     */
    static void onGetWallyTagsInfo(@NonNull Context context,
                                   @Nullable WallyTagsInfo info,
                                   @NonNull AdType type,
                                   @NonNull AdPosition position,
                                   @Nullable ViewGroup adContainer,
                                   boolean isImpressionEnabled) {
        // Collapses the container again, in case it was shown since loadAd() collapsed it.
        hideBanner(adContainer);

        // With no info or no unit id, nothing is requested and the container stays collapsed.
        if ((null != info) && (null != info.getUnitId())) {
            // Unlike prepareAd(), this route sends BANNER and IMU to loadAdView() and only
            // NATIVE_AD to loadAdNative().
            if (AdType.INTERSTITIAL == type) {
                loadAdInterstitial(context, position, info.getUnitId(), isImpressionEnabled, info.getExtras());
            } else if (AdType.BANNER == type || AdType.IMU == type) {
                loadAdView(context, type, position, adContainer, info.getUnitId(), isImpressionEnabled, info.getExtras());
            } else if (AdType.NATIVE_AD == type) {
                loadAdNative(context, position, adContainer, info.getUnitId(), info.getExtras());
            }
        }
    }

    // endregion Wally Tags


    /**************************************************
     * PRIVATE STATIC METHODS
     **************************************************/


    // region AddView

    /**
     * Method called to load the Ad.
     *
     * @param context          The context from which the request is called
     * @param type             The Ad type that will be loaded
     * @param position         The position of the Ad
     * @param adContainer      The container where the native Ad will be added
     * @param adUnitId         The unit Id to load the Ad
     * @param isImpressionEnabled Whether the manual impressions are enabled for the ad.
     * @param extrasCustomTargeting The extras for the custom targeting (can be null)
     * @return ADNW object
     */
    private static Object prepareAd(@NonNull Context context,
                                    @NonNull AdType type,
                                    @NonNull AdPosition position,
                                    @Nullable ViewGroup adContainer,
                                    @Nullable String adUnitId,
                                    boolean isImpressionEnabled,
                                    @Nullable Bundle extrasCustomTargeting) {
        Object result;

        // As in onGetWallyTagsInfo(), BANNER and IMU go to loadAdView() and only NATIVE_AD to the
        // native loader. Native ads return no object.
        switch (type) {
            case INTERSTITIAL:
                result = loadAdInterstitial(context, position, adUnitId, isImpressionEnabled, extrasCustomTargeting);
                break;
            case BANNER:
            case IMU:
                result = loadAdView(context, type, position, adContainer, adUnitId, isImpressionEnabled, extrasCustomTargeting);
                break;
            case NATIVE_AD:
                result = loadAdNative(context, position, adContainer, adUnitId, extrasCustomTargeting);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Method that return the default unit id.
     *
     * @param context The context
     * @param type    The Ad type
     * @return Return the default AdUnit Id
     */
    private static String getDefaultUnitId(@NonNull Context context,
                                           @NonNull AdType type) {
        String defaultAdUnit;

        // In STAGE, each kind of ad uses its test unit (banners and IMUs share the banner one).
        // Outside STAGE, every type uses sDefaultUnitId.
        switch (type) {
            case INTERSTITIAL:
                defaultAdUnit = AppManager.Environment.STAGE == AppManager.getEnvironmentAdvertising(context)
                        ? TESTING__UNIT_ID__INTERSTITIAL
                        : sDefaultUnitId;
                break;

            case BANNER:
            case IMU:
                defaultAdUnit = AppManager.Environment.STAGE == AppManager.getEnvironmentAdvertising(context)
                        ? TESTING__UNIT_ID__BANNER
                        : sDefaultUnitId;
                break;

            case NATIVE_AD:
                defaultAdUnit = AppManager.Environment.STAGE == AppManager.getEnvironmentAdvertising(context)
                        ? TESTING__UNIT_ID__NATIVE_ADS
                        : sDefaultUnitId;
                break;

            default:
                // Not reached with the current AdType values. It keeps the production unit id for
                // any value added later.
                defaultAdUnit = sDefaultUnitId;
                break;
        }

        return defaultAdUnit;
    }

    /**
     * Method called to load an interstitial Ad.
     *
     * @param context      The context from which the request is called
     * @param position     The position of the Ad
     * @param adUnitId     The unit Id to load the Ad
     * @param isImpressionEnabled Whether the manual impressions are enabled for the ad (only logged).
     * @param extrasCustomTargeting The extras for the custom targeting (can be null)
     * @return ADNW object
     */
    private static Object loadAdInterstitial(@NonNull Context context,
                                             @NonNull AdPosition position,
                                             @NonNull String adUnitId,
                                             boolean isImpressionEnabled,
                                             @Nullable Bundle extrasCustomTargeting) {
        // The impression flag is only logged here. Interstitials never get manual impressions
        // enabled.
        LogsManager.log(LogsManager.LogType.ADVERTISING,
                String.format(AppManager.getLocale(), "load(): [UnitID: %s]  [Type: %s]   [Position: %s]   [Impression: %b]",
                        adUnitId,
                        AdType.INTERSTITIAL.name(),
                        position.name(),
                        isImpressionEnabled));

        // Creates an interstitial ad.
        mViewAdInterstitial = getInterstitialView(context);

        // Set the correlator
        mViewAdInterstitial.setCorrelator(sCorrelator);

        // Set the Unit Id
        mViewAdInterstitial.setAdUnitId(adUnitId);

        // Call some listener
        mViewAdInterstitial.setAdListener(new DFPInterstitialListener(position, adUnitId));

        // Loads AdInterstitial
        mViewAdInterstitial.loadAd(getPublisherAdRequestBuilder(context, extrasCustomTargeting));

        // The same instance that DFPInterstitialListener reads through the static field.
        return mViewAdInterstitial;
    }

    /**
     * Method called to load a banner Ad.
     *
     * @param context          The context from which the request is called
     * @param type             The type of ad that will be loaded
     * @param position         The position of the Ad
     * @param adContainer      The container of the Ad
     * @param adUnitId         The unit Id to load the Ad
     * @param isImpressionEnabled Whether the manual impressions are enabled for the ad.
     * @param extrasCustomTargeting The extras for the custom targeting (can be null)
     * @return ADNW object
     */
    private static PublisherAdView loadAdView(@NonNull Context context,
                                              @NonNull AdType type,
                                              @NonNull AdPosition position,
                                              @Nullable ViewGroup adContainer,
                                              @NonNull String adUnitId,
                                              boolean isImpressionEnabled,
                                              @Nullable Bundle extrasCustomTargeting) {
        LogsManager.log(LogsManager.LogType.ADVERTISING,
                String.format(AppManager.getLocale(), "load(): [UnitID: %s]  [Type: %s]   [Position: %s]   [Impression: %b]",
                        adUnitId,
                        type.name(),
                        position.name(),
                        isImpressionEnabled));

        // Define the AdSize, by default the smartphones use the Banner
        AdSize adSize = AdSize.BANNER;

        // If we use the AdSize for the Banner, we check if we use a tablet and wich one
        if (AdType.BANNER == type) {
            // The large-screen flag is checked first. If both resource flags are true, FULL_BANNER
            // wins over LEADERBOARD.
            if (context.getResources().getBoolean(R.bool.is_LargeScreen)) {
                adSize = AdSize.FULL_BANNER;
            } else if (context.getResources().getBoolean(R.bool.is_xLargeScreen)) {
                adSize = AdSize.LEADERBOARD;
            }

        } else if (AdType.IMU == type) {
            // IMU always uses MEDIUM_RECTANGLE (300x250 dp), whatever the screen size. NATIVE_AD
            // keeps BANNER.
            adSize = AdSize.MEDIUM_RECTANGLE;
        }

        // Create the ads
        final PublisherAdView adView = new PublisherAdView(context);
        // Every view shares the same correlator, so it must be set before loadAd().
        adView.setCorrelator(sCorrelator);
        adView.setAdUnitId(adUnitId);
        // The listener keeps the context, container and view until the ad finishes loading. Its
        // height later sizes the container, e.g. LEADERBOARD gives 90 dp.
        adView.setAdListener(new DFPBannerListener(context, type, position, adUnitId, adSize, adContainer, adView));
        adView.setAdSizes(adSize);
        // When enabled, impressions are counted only when recorded manually, not when the ad is
        // displayed.
        adView.setManualImpressionsEnabled(isImpressionEnabled);

        // Adds the ad view to the view hierarchy.
        // We add the ads in other methods.

        // Starts loading the ad. The Google Mobile Ads SDK requests an ad.
        adView.loadAd(getPublisherAdRequestBuilder(context, extrasCustomTargeting));

        return adView;
    }

    /**
     * Method called to load a native Ad.
     *
     * @param context      The context from which the request is called
     * @param position     The position of the Ad
     * @param adContainer  The container where the native Ad will be added
     * @param adUnitId     The unit Id to load the Ad
     * @param extrasCustomTargeting The extras for the custom targeting (can be null)
     * @return Always null
     */
    private static Object loadAdNative(@NonNull final Context context,
                                       @NonNull final AdPosition position,
                                       @Nullable final ViewGroup adContainer,
                                       @NonNull final String adUnitId,
                                       @Nullable final Bundle extrasCustomTargeting) {
        // Only content ads are requested. Other native formats are not registered with this
        // builder.
        AdLoader.Builder adBuilder = new AdLoader.Builder(context, adUnitId)
                .withCorrelator(sCorrelator)
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    // Requires adContainer to be a non-null NativeContentAdView that contains
                    // textView_headline, textView_body, textView_advertiser and imageView_picture.
                    // The cast and lookups below depend on it.
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        // Show the banner
                        showBanner(context, adContainer, context.getResources().getInteger(R.integer.ad_nativeAd_int_h));

                        // Retrieve the container
                        NativeContentAdView nativeAdView = (NativeContentAdView) adContainer;

                        // Set a default background
                        nativeAdView.setBackgroundColor(APIUpgradeHelper.getColor(context, R.color.itemSectionTemplateSmartNativead_bg));

                        // Retrieve the headline
                        TextView textViewHeadline = (TextView) nativeAdView.findViewById(R.id.textView_headline);
                        textViewHeadline.setText(nativeContentAd.getHeadline());
                        nativeAdView.setHeadlineView(textViewHeadline);

                        // Retrieve the body
                        final TextView textViewBody = (TextView) nativeAdView.findViewById(R.id.textView_body);
                        textViewBody.setText(nativeContentAd.getBody());
                        nativeAdView.setBodyView(textViewBody);

                        // Retrieve the advertiser
                        final TextView textViewAdvertiser = (TextView) nativeAdView.findViewById(R.id.textView_advertiser);
                        // If the advertiser is missing or formatting fails, the raw sponsored text
                        // is shown instead and no advertiser view is registered.
                        try {
                            String advertiser = String.format(context.getString(R.string.itemSectionTemplateSmartNativeAd_sponsored),
                                    nativeContentAd.getAdvertiser().toString());
                            textViewAdvertiser.setText(advertiser.toUpperCase());
                            nativeAdView.setAdvertiserView(textViewAdvertiser);

                        } catch (Exception ex) {
                            // If there is no advertiser, we set a default text.
                            textViewAdvertiser.setText(context.getString(R.string.itemSectionTemplateSmartNativeAd_sponsored));
                        }


                        // Retrieve the picture
                        if (nativeContentAd.getImages().size() > 0) {
                            // Only the first image is used. Any others are ignored.
                            ImageView imageView = (ImageView) nativeAdView.findViewById(R.id.imageView_picture);
                            imageView.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());

                            // Add the Image to the NativeAdView
                            nativeAdView.setImageView(imageView);
                        } else {
                            // If there is no picture, we hide the picture view.
                            adContainer.findViewById(R.id.imageView_picture).setVisibility(View.GONE);
                        }

                        // The ad is bound to the container after its asset views are set on it.
                        nativeAdView.setNativeAd(nativeContentAd);

                        // Log the loading
                        LogsManager.log(LogsManager.LogType.ADVERTISING,
                                String.format(AppManager.getLocale(),
                                        "onCustomTemplateAdLoaded(): [UnitID: %s]   [Type: %s]   [Position: %s]",
                                        adUnitId,
                                        AdType.NATIVE_AD,
                                        position.name()));
                    }
                })

                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The container stays collapsed, so a failed native ad leaves no visible
                        // gap.
                        hideBanner(adContainer);

                        // Display an error message
                        LogsManager.log(LogsManager.LogType.ADVERTISING,
                                String.format(AppManager.getLocale(),
                                        "onAdFailedToLoad(): [UnitID: %s]   [Type: %s]   [Position: %s]   [Error Code: %d]",
                                        adUnitId,
                                        AdType.NATIVE_AD,
                                        position.name(),
                                        errorCode));
                    }
                });
        AdLoader adLoader = adBuilder.build();

        // Loads the native ad
        adLoader.loadAd(getPublisherAdRequestBuilder(context, extrasCustomTargeting));

        // The native ad is bound into the container asynchronously. There is never an object to
        // return.
        return null;
    }

    /**
     * Method that returns a new instance of PublisherAdRequest prepared to be called.
     *
     * @param context     The context from which the request is called
     * @param extrasCustomTargeting The extras for the custom targeting (can be null)
     * @return The new PublisherAdRequest instance
     */
    private static PublisherAdRequest getPublisherAdRequestBuilder(@NonNull Context context,
                                                                   @Nullable Bundle extrasCustomTargeting){
        // Creates a search request.
        final PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        // Add the lang
        adRequestBuilder.addCustomTargeting("lang", AppManager.getAdvertisingDfpLang(context));

        // Complete the Custom Targeting in CMS (can be null).
        if(extrasCustomTargeting != null){
            // Bundle.getString() gives null for any value that is not a String, so non-string
            // extras are added with a null value.
            for (String key : extrasCustomTargeting.keySet()) {
                adRequestBuilder.addCustomTargeting(key, extrasCustomTargeting.getString(key));
            }
        }

        // If we use some extras (Nugg.ad) we call them.
        if (AppManager.isFeatureAdvertisingNuggAdEnabled(context)) {
            // Targeting is added in this order: lang, then the Wally extras, then the Nugg.ad
            // extras. A null map adds nothing.
            final Map<String, String> extrasNuggAd = NuggAdManager.getExtras();
            if (null != extrasNuggAd) {
                for (Map.Entry<String, String> entry : extrasNuggAd.entrySet()) {
                    adRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
                }
            }
        }

        // Build the PublisherAdRequest
        return adRequestBuilder.build();
    }

    /**
     * Implement a hide the Ad container.
     */
    private static int hideBanner(@Nullable final ViewGroup adContainer) {
        // Hide the banner
        int result = 1;

        // A null container, or one without LayoutParams, is left untouched, visibility included,
        // and the method returns 1.
        if (null != adContainer) {
            ViewGroup.LayoutParams param = adContainer.getLayoutParams();

            if (null != param) {
                // Returns the height from before the collapse, e.g. 250 for a container that was
                // 250 px high.
                result = param.height;
                // The height is set to 1 px rather than 0, and the container is also set to GONE.
                param.height = 1;
                adContainer.setLayoutParams(param);
                adContainer.setVisibility(View.GONE);
            }
        }

        return result;
    }

    /**
     * Implement a show the Ad container.
     */
    private static void showBanner(@NonNull final Context context,
                                   @NonNull final ViewGroup adContainer,
                                   final int height) {
        // Show the banner
        ViewGroup.LayoutParams param = adContainer.getLayoutParams();

        if (null == param) {
            param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            param.width = WindowHelper.getDeviceWidthInPixels();
        }

        // The height is given in dp and converted to pixels, e.g. 250 dp at density 2.0
        // becomes 500 px.
        param.height = WindowHelper.convertDpToPixel(context, height);
        adContainer.setLayoutParams(param);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Initiate the interstitial DFP.
     *
     * @param context The context
     */
    private static PublisherInterstitialAd getInterstitialView(Context context) {
        // Also stores the new instance in the static field, so the caller and the listener see the
        // same ad.
        mViewAdInterstitial = new PublisherInterstitialAd(context);
        return mViewAdInterstitial;
    }

    // endregion AddView


    /**************************************************
     * SUB-CLASS
     **************************************************/



    // region DFPBannerListener

    /**
     * AdListener object.
     * It shows the ad in its container once it is loaded.
     */
    private static class DFPBannerListener extends AdListener {

        private Context mContext;
        private AdType mAdType;
        private AdPosition mAdPosition;
        private String mUnitId;
        private AdSize mAdSize;
        private ViewGroup mAdContainer;
        private PublisherAdView mAdView;

        DFPBannerListener(@NonNull Context context,
                          @NonNull AdType adType,
                          @NonNull AdPosition adPosition,
                          @NonNull String unitId,
                          @NonNull AdSize adSize,
                          @Nullable ViewGroup adContainer,
                          @NonNull PublisherAdView adView) {
            mContext = context;
            mAdType = adType;
            mAdPosition = adPosition;
            mUnitId = unitId;
            mAdSize = adSize;
            mAdContainer = adContainer;
            mAdView = adView;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            LogsManager.log(LogsManager.LogType.ADVERTISING,
                    String.format(AppManager.getLocale(), "onAdLoaded(): [UnitID: %s]   [Type: %s]   [Position: %s]   [AdSize: %dx%d]",
                            mUnitId,
                            mAdType.name(),
                            mAdPosition.name(),
                            mAdSize.getWidth(),
                            mAdSize.getHeight()));

            // Without a container the ad still loads and is logged, but it is never displayed.
            if (null != mAdContainer) {
                // Show the banner
                showBanner(mContext, mAdContainer, mAdSize.getHeight());

                // Add the Ad to the view
                mAdContainer.removeAllViews();
                // Earlier children are removed first, so a container reused for a new request
                // holds only the latest ad view.
                mAdContainer.addView(mAdView);

                // Supply a default background
                mAdContainer.setBackgroundColor(APIUpgradeHelper.getColor(mContext, android.R.color.transparent));
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Nothing is hidden here. The container was already collapsed by hideBanner() before
            // the request.
            super.onAdFailedToLoad(errorCode);

            // Log the Error
            LogsManager.log(LogsManager.LogType.ADVERTISING,
                    String.format(AppManager.getLocale(),
                            "onAdFailedToLoad(): [UnitID: %s]   [Type: %s]   [Position: %s]   [AdSize: %dx%d]  [Error Code: %d]",
                            mUnitId,
                            mAdType.name(),
                            mAdPosition.name(),
                            mAdSize.getWidth(),
                            mAdSize.getHeight(),
                            errorCode));
        }
    }

    // endregion DFPBannerListener


    // region DFPInterstitial Listener

    /**
     * Interstitial AdListener object.
     * It shows the interstitial once it is loaded.
     */
    private static class DFPInterstitialListener extends AdListener {
        private String mUnitId;
        private AdPosition mPosition;

        DFPInterstitialListener(AdPosition adPosition, String unitId) {
            mUnitId = unitId;
            mPosition = adPosition;
        }


        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            LogsManager.log(LogsManager.LogType.ADVERTISING,
                    String.format(AppManager.getLocale(), "onAdLoaded(): [UnitID: %s]   [Type: %s]   [Position: %s]",
                            mUnitId,
                            AdType.INTERSTITIAL.name(),
                            mPosition.name()));

            // The listener reads the static field, not the ad it was attached to. If a newer
            // interstitial load has started, the check and show() apply to that newer ad.
            if (mViewAdInterstitial.isLoaded()) {
                mViewAdInterstitial.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            LogsManager.log(LogsManager.LogType.ADVERTISING,
                    String.format(AppManager.getLocale(), "onAdFailedToLoad(): [UnitID: %s]   [Position: %s]   [Error Code: %d]",
                            mUnitId,
                            mPosition.name(),
                            errorCode));
        }
    }

    // endregion DFPInterstitial Listener

}
