/*
 * Gives static, read-only access to the app's configuration, taken from Android resources: feature
 * flags, menu setup, web service endpoints and credentials, reader, billing, advertising,
 * analytics, template and support values. Most methods look up one resource id on the Context
 * passed in, so results follow that Context's resource configuration and nothing is cached. The
 * one exception is the locale, which init stores in static state for getLocale. Four private or
 * public environment selectors compare a shared stage marker with a per-service setting, and the
 * endpoint getters use the result to pick a stage or prod resource. A few methods parse string
 * arrays into structured values: billing options, ordered ad formats and support references.
 */
package com.telritec.mobile.news.app;

import android.content.Context;
import android.util.TypedValue;

import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.util.AndroidXmlUtils;
import com.telritec.mobile.common.util.UriUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.BillingItem;
import com.telritec.mobile.news.manager.InAppPurchaseManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppManager {

	/**
	 * Set only by init and read by getLocale, so it stays null until init has run.
	 */
	private static Locale mLocale;

	/**
	 * Field delimiter for the billing option and support reference arrays. String.split treats it
	 * as a regex, but '=' has no special meaning there, so it matches the literal two characters.
	 */
	private static final String SPLIT_SEPARATOR = "==";

	/**
	 * The environment selectors return STAGE only when their service's setting exactly equals the
	 * shared stage marker string; every other value gives PROD.
	 */
	public enum Environment {
		PROD,
		STAGE;
	}

	/**
	 * Stores the Context's locale once so that later callers of getLocale need no Context. Call it
	 * early, before getLocale, to avoid the fallback path.
	 */
	public static void init(Context context) {
		mLocale = AppHelper.getLocale(context);
	}

	/*
	 * ENVIRONMENTS
	 */

	private static Environment getEnvironmentNews(Context context) {
		// Reads the shared stage marker that all four selectors compare against. For example, if
		// the marker and the news setting hold the same text, the news getters use their stage
		// resources.
		final String environmentStage = context.getResources().getString(R.string.conf__environment__stage);
		// The news setting controls the news base URL, the video keys and the single-article
		// readable URLs, so changing it moves all three together.
		final String environmentNewsStage = context.getString(R.string.conf_environment_news);
		return environmentStage.equals(environmentNewsStage)
				? Environment.STAGE
				: Environment.PROD;
	}

	private static Environment getEnvironmentReplica(Context context) {
		final String environmentStage = context.getResources().getString(R.string.conf__environment__stage);
		// Used only by getWebserviceReplicaUrl. Replica endpoints can therefore point at stage
		// while news stays on prod.
		final String environmentReplicaStage = context.getString(R.string.conf_environment_replica);
		return environmentStage.equals(environmentReplicaStage)
				? Environment.STAGE
				: Environment.PROD;
	}

	private static Environment getEnvironmentSSO(Context context) {
		final String environmentStage = context.getResources().getString(R.string.conf__environment__stage);
		// Every SSO v2 getter that has a stage/prod pair checks this setting again on each call.
		// The valid-service, app id, lg and sku values have a single resource and ignore it.
		final String environmentSSOStage = context.getString(R.string.conf_environment_sso);
		return environmentStage.equals(environmentSSOStage)
				? Environment.STAGE
				: Environment.PROD;
	}

	/**
	 * Public, unlike the other three selectors. Within this class only the ad tags URL getter
	 * depends on it.
	 */
	public static Environment getEnvironmentAdvertising(Context context) {
		final String environmentStage = context.getResources().getString(R.string.conf__environment__stage);
		final String environmentAdvertisingStage = context.getString(R.string.conf_environment_advertising);
		return environmentStage.equals(environmentAdvertisingStage)
				? Environment.STAGE
				: Environment.PROD;
	}

	/*
	 * I18N
	 */

	public static Locale getLocale() {
		// Before init has run, this calls AppHelper.getLocale with a null Context instead of using
		// a cached value.
		return mLocale != null ? mLocale : AppHelper.getLocale(null);
	}

	/*
	 * FEATURE
	 */

	public static boolean isFeatureThemeLiseretTitleSections(Context context) {
		// Each flag is read from its bool resource on every call, so the result can differ between
		// Contexts whose configurations select different resource qualifiers.
		return context.getResources().getBoolean(R.bool.conf_feature_theme_liseret_title_sections);
	}

	public static boolean isFeatureStartupSplashScreenImageEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_startup_splashScreenImage_enabled);
	}

	/*
	 * FEATURE: SSO
	 */

	public static boolean isFeatureSSOEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_sso_enabled);
	}

	/*
	 * FEATURE: NEWS
	 */

	public static boolean isFeatureNewsDailyNewspaperDisplayed(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_news_dailyNewspaperDisplayed);
	}

	public static boolean isFeatureNewsInfiniteScrollEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_news_infiniteScrollEnabled);
	}

	public static boolean isFeatureNewsLogoFirstSectionDisplayed(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_news_logoFirstSectionDisplayed);
	}

	public static boolean isFeatureNewsMenuNewspaperTitleDisplayed(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_news_menuNewspaperTitleDisplayed);
	}

	/*
	 * FEATURE: ARTICLE DETAIL
	 */

	public static boolean isFeatureArticleDetailGalleryDisplayed(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_article_detail_gallery_displayed);
	}

	public static boolean isFeatureArticleDetailAuthorsDisplayed(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_article_detail_author_displayed);
	}

	public static boolean isFeatureArticleDetailForeTitleDisplayed(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_article_detail_foreTitle_displayed);
	}

	public static boolean isFeatureArticleDetailCommentsEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_article_detail_comments_enabled);
	}

	public static boolean isFeatureArticleDetailFacebookCommentsEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_article_detail_facebookComments_enabled);
	}

	/*
	 * FEATURE: ADVERTISING
	 */

	public static boolean isFeatureAdvertisingEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_advertising_enabled);
	}

	public static boolean isFeatureAdvertisingWallyTagsEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_advertising_wallyTags_enabled);
	}

	public static boolean isFeatureAdvertisingOutbrainEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_advertising_outbrain_enabled);
	}

	public static boolean isFeatureAdvertisingNuggAdEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_advertising_nuggAd_enabled);
	}

	/*
	 * FEATURE: ANALYTICS
	 */

	static boolean isFeatureAnalyticsCrashlyticsEnabled(Context context) {
		// The analytics flags are package-private, so only code in com.telritec.mobile.news.app
		// can read them.
		return context.getResources().getBoolean(R.bool.conf_feature_analytics_crashlytics_enabled);
	}

	static boolean isFeatureAnalyticsGoogleAnalyticsEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_analytics_googleAnalytics_enabled);
	}

	static boolean isFeatureAnalyticsXitiEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_analytics_xiti_enabled);
	}

	static boolean isFeatureAnalyticsGemiusEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_analytics_gemius_enabled);
	}

	/*
	 * FEATURE: SOCIAL
	 */

	static boolean isFeatureSocialTwitterEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_feature_twitter_enabled);
	}

	/*
	 * MANIFEST
	 */

	public static String getManifestIntentFilterKiosk(Context context) {
		return context.getString(R.string.conf_manifest_intentFilter_kiosk);
	}

	/*
	 * MENU
	 */

	public static String[] getMenuItems(Context context) {
		// Returns the declared order of the string array. The custom variant below is a separate
		// array and is not merged with this one.
		return context.getResources().getStringArray(R.array.conf_menu_items);
	}

	public static String[] getMenuItemsCustom(Context context) {
		return context.getResources().getStringArray(R.array.conf_menu_items_custom);
	}

	public static boolean isMenuKioskNewsDisplayed(Context context) {
		return context.getResources().getBoolean(R.bool.conf_menu_kiosk_news_displayed);
	}

	public static boolean isMenuReaderArticlesEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.conf_menu_reader_articles_enabled);
	}

	/*
	 * WEBSERVICE: NEWS
	 */

	public static String getWebserviceNewsBaseUrl(Context context) {
		// The choice of base URL depends on the news environment, not the SSO or advertising one.
		return Environment.STAGE == getEnvironmentNews(context)
				? context.getString(R.string.conf_webservice_news_baseUrl_stage)
				: context.getString(R.string.conf_webservice_news_baseUrl_prod);
	}

	public static String getWebserviceNewsMenuUrl(Context context) {
		return context.getString(R.string.conf_webservice_news_menu_url);
	}

	public static String getWebserviceNewsThematicsPushsUrl(Context context) {
		return context.getString(R.string.conf_webservice_news_thematicsPushs_url);
	}

	/*
	 * WEBSERVICE: REPLICA
	 */

	public static String getWebserviceReplicaUrl(Context context) {
		// The chosen URL is passed through UriUtils.encodeUri together with the Context in both
		// branches, so callers get the encoded form whichever environment is active.
		return Environment.STAGE == getEnvironmentReplica(context)
				? UriUtils.encodeUri(context, context.getString(R.string.conf_webservice_replica_url_stage))
				: UriUtils.encodeUri(context, context.getString(R.string.conf_webservice_replica_url_prod));
	}

	/*
	 * WEBSERVICE: SSO
	 */

	public static String getWebserviceSsoV2ApiKey(Context context) {
		// The key and secret below are picked by the same SSO setting, so they always come from
		// the same environment.
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_apiKey_stage)
				: context.getString(R.string.conf_webservice_ssoV2_apiKey_prod);
	}

	public static String getWebserviceSsoV2ApiSecret(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_apiSecret_stage)
				: context.getString(R.string.conf_webservice_ssoV2_apiSecret_prod);
	}

	public static String getWebserviceSsoV2LoginManagerBaseUrl(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_loginManager_baseUrl_stage)
				: context.getString(R.string.conf_webservice_ssoV2_loginManager_baseUrl_prod);
	}

	public static String getWebserviceSsoV2LoginManagerUnitId(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_loginManager_unitId_stage)
				: context.getString(R.string.conf_webservice_ssoV2_loginManager_unitId_prod);
	}

	public static String getWebserviceSsoV2AccessManagerBaseUrl(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_accessManager_baseUrl_stage)
				: context.getString(R.string.conf_webservice_ssoV2_accessManager_baseUrl_prod);
	}

	public static String getWebserviceSsoV2AccessManagerUnitId(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_accessManager_unitId_stage)
				: context.getString(R.string.conf_webservice_ssoV2_accessManager_unitId_prod);
	}

	public static String getWebserviceSsoV2AccessManagerValidService(Context context) {
		// Has no stage/prod split; the same resource is returned whichever SSO environment is
		// active.
		return context.getString(R.string.conf_webservice_ssoV2_accessManager_validService);
	}

	public static String getWebserviceSsoV2PurchaseManagerBaseUrl(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_purchaseManager_baseUrl_stage)
				: context.getString(R.string.conf_webservice_ssoV2_purchaseManager_baseUrl_prod);
	}

	public static String getWebserviceSsoV2PurchaseManagerUnitId(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_purchaseManager_unitId_stage)
				: context.getString(R.string.conf_webservice_ssoV2_purchaseManager_unitId_prod);
	}

	public static String getWebserviceSsoV2PurchaseManagerAppId(Context context) {
		// The app id, lg and sku resources are shared by both SSO environments.
		return context.getString(R.string.conf_webservice_ssoV2_purchaseManager_appId);
	}

	public static String getWebserviceSsoV2PurchaseManagerLg(Context context) {
		return context.getString(R.string.conf_webservice_ssoV2_purchaseManager_lg);
	}

	public static String getWebserviceSsoV2PurchaseManagerSku(Context context) {
		return context.getString(R.string.conf_webservice_ssoV2_purchaseManager_sku);
	}

	public static String getWebserviceSsoV2ProfileManagerBaseUrl(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_profileManager_baseUrl_stage)
				: context.getString(R.string.conf_webservice_ssoV2_profileManager_baseUrl_prod);
	}

	public static String getWebserviceSsoV2ProfileManagerUnitId(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_profileManager_unitId_stage)
				: context.getString(R.string.conf_webservice_ssoV2_profileManager_unitId_prod);
	}

	public static String getWebserviceSsoV2CookieLoginToken(Context context) {
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_cookie_loginToken_stage)
				: context.getString(R.string.conf_webservice_ssoV2_cookie_loginToken_prod);
	}

	public static String getWebserviceSsoV2ConsumePassUrl(Context context) {
		// The pass-consuming URL also follows the SSO environment, not the news one.
		return Environment.STAGE == getEnvironmentSSO(context)
				? context.getString(R.string.conf_webservice_ssoV2_consume_pass_url_stage)
				: context.getString(R.string.conf_webservice_ssoV2_consume_pass_url_prod);
	}

	/*
	 * WEBSERVICE: ACCOUNT
	 */

	public static String getWebserviceAccountLostPasswordUrl(Context context) {
		return context.getString(R.string.conf_webservice_account_lostPassword_url);
	}

	/*
	 * WEBSERVICE: VDN
	 */

	public static String getWebserviceVdnShieldInstance(Context context) {
		return context.getString(R.string.conf_webservice_vdn_shield_instance);
	}

	public static String getWebserviceVdnShieldPlatform(Context context) {
		return context.getString(R.string.conf_webservice_vdn_shield_platform);
	}

	public static String getWebserviceVdnApiKey(Context context) {
		// The video API key and secret key are picked by the news environment, so switching news
		// to stage also switches these credentials.
		return Environment.STAGE == getEnvironmentNews(context)
				? context.getString(R.string.conf_webservice_vdn_apiKey_stage)
				: context.getString(R.string.conf_webservice_vdn_apiKey_prod);
	}

	public static String getWebserviceVdnSecretKey(Context context) {
		return Environment.STAGE == getEnvironmentNews(context)
				? context.getString(R.string.conf_webservice_vdn_secretKey_stage)
				: context.getString(R.string.conf_webservice_vdn_secretKey_prod);
	}

	/*
	 * WEBSERVICE: SINGLE ARTICLE
	 */

	public static String getWebserviceSingleArticleScheme(Context context) {
		return context.getString(R.string.conf_webservice_singleArticle_scheme);
	}

	public static String[] getWebserviceSingleArticleReadableUrls(Context context) {
		// In stage, returns stage patterns followed by prod patterns. In prod, returns only the
		// prod patterns.
		String[] readableUrls;
		if (Environment.STAGE == getEnvironmentNews(context)) {
			// The length is fixed at 50 whatever the resource sizes. Slots after the copied
			// entries stay null, and more than 50 combined entries would throw
			// ArrayIndexOutOfBoundsException. For example, 3 stage plus 4 prod entries fill
			// indices 0–6 and leave 7–49 null.
			readableUrls = new String[50];
			int i = 0;

			// Stage entries come first, so they sit ahead of the prod ones in the result.
			for (final String item : context.getResources().getStringArray(R.array.conf_webservice_singleArticle_readable_urls_stage)) {
				readableUrls[i] = item;
				i++;
			}

			// The index i carries on from the stage loop, so prod entries are appended right after
			// the last stage entry.
			for (final String item : context.getResources().getStringArray(R.array.conf_webservice_singleArticle_readable_urls_prod)) {
				readableUrls[i] = item;
				i++;
			}
		} else {
			// In prod, this returns the resource array directly, and its length equals the number
			// of declared entries.
			readableUrls = context.getResources().getStringArray(R.array.conf_webservice_singleArticle_readable_urls_prod);
		}
		return readableUrls;
	}

	/*
	 * WEBSERVICE: NUMERIC EDITION
	 */

	public static String getWebserviceNumericEditionUrl(Context context) {
		// There is no environment selection here; the single URL is always encoded via
		// UriUtils.encodeUri.
		return UriUtils.encodeUri(context, context.getString(R.string.conf_webservice_numericEdition_url));
	}

	/*
	 * READER
	 */

	public static String getReaderEditionDefaultId(Context context) {
		return context.getString(R.string.conf_reader_edition_default_id);
	}

	public static int getReaderFluxCompatibilityVersion(Context context) {
		// Read as an integer resource, so the value must be declared as an integer, not a string.
		return context.getResources().getInteger(R.integer.conf_reader_flux_compatibility_version);
	}

	public static double getReaderKioskNewspaperRatio(Context context) {
		// resolveRefs is true, so a reference to another resource is followed to its final value
		// before the float is read.
		final TypedValue value = new TypedValue();
		context.getResources().getValue(R.dimen.conf_reader_kiosk_newspaper_ratio, value, true);
		// getFloat reads the raw data as a float, so the dimen must be declared as a plain float
		// with no unit. The float is widened to double on return.
		return value.getFloat();
	}

	public static String getReaderRadaeeLicenceCompany(Context context) {
		return context.getString(R.string.conf_reader_radaee_licence_company);
	}

	public static String getReaderRadaeeLicenceEmail(Context context) {
		return context.getString(R.string.conf_reader_radaee_licence_email);
	}

	public static String getReaderRadaeeLicenceKey(Context context) {
		return context.getString(R.string.conf_reader_radaee_licence_key);
	}

	/*
	 * BILLING
	 */

	public static String getBillingInAppPurchaseSkuPassDayAccess(Context context) {
		return context.getString(R.string.conf_billing_inAppPurchase_skuPass_dayAccess);
	}

	public static String getBillingInAppPurchaseSkuPassSubscriptionMonth(Context context) {
		return context.getString(R.string.conf_billing_inAppPurchase_skuPass_subscriptionMonth);
	}

	public static String getBillingInAppPurchaseLicenceKey(Context context) {
		return context.getString(R.string.conf_billing_inAppPurchase_licenceKey);
	}

	/**
	 * Each array entry is split on "==" into fields. Field 0 is not read. Field 1 is the type
	 * code, fields 2–4 are the label, button label and listener class name, and field 5 is the
	 * listener URL. The result keeps the array order.
	 */
	public static List<BillingItem> getBillingOptions(Context context) {
		final List<BillingItem> mBillingElements = new ArrayList<>();

		final String[] mBillingItems = context.getResources().getStringArray(R.array.conf_billing_options);
		for (final String item : mBillingItems) {
			final BillingItem payingElement = new BillingItem();
			// String.split drops trailing empty fields, so an entry that ends in empty fields
			// yields a shorter array, and later index reads can throw
			// ArrayIndexOutOfBoundsException.
			final String[] elements = item.split(SPLIT_SEPARATOR);
			// A field 1 that is not an integer, such as "2.5", makes parseInt throw
			// NumberFormatException and stops the whole list.
			final int elementType = Integer.parseInt(elements[1]);
			// Code 0 maps to DAY_ACCESS and 1 to SUBSCRIPTION. Any other integer leaves the IAP
			// type unset on the item.
			if (elementType == 0) {
				payingElement.setIAPType(InAppPurchaseManager.IAPType.DAY_ACCESS);
			} else if (elementType == 1) {
				payingElement.setIAPType(InAppPurchaseManager.IAPType.SUBSCRIPTION);
			}

			// Fields 2, 3 and 4 are read for every item, so each entry needs at least five fields.
			payingElement.setLabel(elements[2]);
			payingElement.setButtonLabel(elements[3]);
			payingElement.setButtonListenerClassName(elements[4]);
			// For items that report they are not in-app purchases, the price comes from the same
			// field 1 as the type code, parsed as a double ("1" gives 1.0). Field 5 is needed only
			// in this branch.
			if (!payingElement.isInAppPurchase()) {
				payingElement.setPrice(Double.parseDouble(elements[1]));
				payingElement.setListenerUrl(elements[5]);
			}

			mBillingElements.add(payingElement);
		}
		return mBillingElements;
	}

	/*
	 * RATIO DPI
	 */

	public static double getDpiImageRatioThumb(Context context) {
		// All four image ratio getters use the same TypedValue read as the kiosk ratio, so each
		// dimen must also be a plain float.
		final TypedValue value = new TypedValue();
		context.getResources().getValue(R.dimen.conf_dpi_image_ratio_thumb, value, true);
		return value.getFloat();
	}

	public static double getDpiImageRatioMedium(Context context) {
		final TypedValue value = new TypedValue();
		context.getResources().getValue(R.dimen.conf_dpi_image_ratio_medium, value, true);
		return value.getFloat();
	}

	public static double getDpiImageRatioArticle(Context context) {
		final TypedValue value = new TypedValue();
		context.getResources().getValue(R.dimen.conf_dpi_image_ratio_article, value, true);
		return value.getFloat();
	}

	public static double getDpiImageRatioLarge(Context context) {
		final TypedValue value = new TypedValue();
		context.getResources().getValue(R.dimen.conf_dpi_image_ratio_large, value, true);
		return value.getFloat();
	}

	/*
	 * ADVERTISING
	 */

	/** ADVERTISING: WALLY TAGS */

	public static String getAdvertisingWallyTagsUrl(Context context) {
		// Follows the advertising environment. Both branches return the URL after
		// UriUtils.encodeUri.
		return Environment.STAGE == getEnvironmentAdvertising(context)
				? UriUtils.encodeUri(context, context.getString(R.string.conf_advertising_wallyTags_url_stage))
				: UriUtils.encodeUri(context, context.getString(R.string.conf_advertising_wallyTags_url_prod));
	}

	public static String getAdvertisingWallyTagsSite(Context context) {
		return context.getString(R.string.conf_advertising_wallyTags_site);
	}

	/** ADVERTISING: DFP */

	public static String getAdvertisingDfpUnitId(Context context) {
		return context.getString(R.string.conf_advertising_dfp_unitId);
	}

	public static String getAdvertisingDfpLang(Context context) {
		return context.getString(R.string.conf_advertising_dfp_lang);
	}

	/**
	 * Orders the format names by the number after their last underscore. That number is used
	 * 1-based in the resource and stored 0-based as the key.
	 */
	public static SortedMap<Integer, String> getAdvertisingDfpFormatsReader(Context context) {
		final SortedMap<Integer, String> orderedFormats = new TreeMap<>();
		final String[] formats = context.getResources().getStringArray(R.array.conf_advertising_dfp_formats_reader);
		for (final String format : formats) {
			final String[] tab = format.split("_");
			// For example, "x_y_3" splits into ["x","y","3"], giving key 3 − 1 = 2. A final part
			// that is not numeric throws NumberFormatException.
			final int index = Integer.parseInt(tab[tab.length - 1]) - 1;
			// The TreeMap sorts keys in ascending order regardless of array order. Two formats
			// with the same trailing number collide, and the later one replaces the earlier.
			orderedFormats.put(index, format);
		}
		return orderedFormats;
	}

	public static int[] getAdvertisingDfpNativeAdsPositions(Context context) {
		// Positions come back in declared order, with no sorting or checking for duplicates.
		return context.getResources().getIntArray(R.array.conf_advertising_dfp_nativeAds_positions);
	}

	/** ADVERTISING: OUTBRAIN */

	static String getAdvertisingOutbrainAppKey(Context context) {
		// Package-private, so only code in this package can read the app key. The widget ids below
		// are public.
		return context.getString(R.string.conf_advertising_outbrain_appKey);
	}

	public static String getAdvertisingOutbrainWidgetIdSmartphone(Context context) {
		return context.getString(R.string.conf_advertising_outbrain_widgetId_smartphone);
	}

	public static String getAdvertisingOutbrainWidgetIdTablet(Context context) {
		return context.getString(R.string.conf_advertising_outbrain_widgetId_tablet);
	}

	/**
	 * ANALYTICS.
	 */

	static String getAnalyticsGoogleAnalyticsTrackingId(Context context) {
		return context.getString(R.string.conf_analytics_googleAnalytics_tracking_id);
	}

	static String getAnalyticsXitiXtsdStandard(Context context) {
		return context.getString(R.string.conf_analytics_xiti_xtsd_standard);
	}

	public static String getAnalyticsXitiXtsdSecure(Context context) {
		// Public, unlike the other analytics getters, so code outside this package can read the
		// secure value.
		return context.getString(R.string.conf_analytics_xiti_xtsd_secure);
	}

	static String getAnalyticsXitiXtsdSite(Context context) {
		return context.getString(R.string.conf_analytics_xiti_xtsite);
	}

	static String getAnalyticsGemiusIdentifier(Context context) {
		return context.getString(R.string.conf_analytics_gemius_identifier);
	}

	static String getAnalyticsGemiusKey(Context context) {
		return context.getString(R.string.conf_analytics_gemius_key);
	}

	static String getAnalyticsGemiusSubs(Context context) {
		return context.getString(R.string.conf_analytics_gemius_subs);
	}

	static String getAnalyticsGemiusLang(Context context) {
		return context.getString(R.string.conf_analytics_gemius_lang);
	}

	/**
	 * TEMPLATE.
	 */

	public static int getTemplatePhoneNewspaperPosition(Context context) {
		// Read as an integer resource. This class does not check its range.
		return context.getResources().getInteger(R.integer.conf_template_phone_newspaperPosition);
	}

	/**
	 * SUPPORT.
	 */

	public static String getSupportEmail(Context context) {
		return context.getString(R.string.conf_support_email);
	}

	/**
	 * Parsing of the "=="-separated entries into the map is done by
	 * AndroidXmlUtils.getMapFromArrayResource, using the same separator as the billing options.
	 */
	public static LinkedHashMap<String, String> getSupportReferences(Context context) {
		final String[] tab = context.getResources().getStringArray(R.array.conf_support_references);
		return AndroidXmlUtils.getMapFromArrayResource(tab, SPLIT_SEPARATOR);
	}
}
