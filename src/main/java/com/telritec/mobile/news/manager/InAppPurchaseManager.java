/*
 * Runs a day-access in-app purchase from billing setup to server sync, using static shared state
 * and a chain of billing callbacks. init creates the helper and starts setup. A successful setup
 * queries the inventory for the day-access and monthly SKUs, stores their prices in preferences,
 * consumes any owned purchase and broadcasts a price update. launchPurchase records the newspaper
 * and starts the purchase flow; a successful day-access purchase is consumed. Each successful
 * consume starts a background task that posts the purchase as JSON to the server, then grants
 * access, stores a one-day validity, notifies the registered listener and broadcasts a user-info
 * change.
 */
package com.telritec.mobile.news.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.Toast;

import com.telritec.mobile.common.exception.HttpRequestException;
import com.telritec.mobile.common.exception.SecureRequestHeaderException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.common.util.HttpUtils;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.billing.IabHelper;
import com.telritec.mobile.news.billing.IabResult;
import com.telritec.mobile.news.billing.Inventory;
import com.telritec.mobile.news.billing.Purchase;
import com.telritec.mobile.news.billing.SkuDetails;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.interfaces.IInAppPurchase;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The InAppPurchaseManager class.
 * 
 * 
 */
public class InAppPurchaseManager {
	public static final boolean DEBUG_MODE_ENABLED = false;

	private static final String TAG = InAppPurchaseManager.class.getSimpleName();

	/**
	 * Action broadcast after an inventory query has stored prices, so receivers can reread them
	 * through getDayAccessPriceAsString and getSubscriptionMonthPriceAsString.
	 */
	public static final String BROADCAST__PRICES_UPDATED = "broadcast.prices_updated";

	private static final int LOADER_PURCHASE_VALIDATION = 1428; // arbitrary
	/**
	 * Passed with each purchase flow to identify its activity result.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary request code for
													// the purchase flow

	private static final String ERROR_CODE__IABHELPER_NULL_SETUP = "0801";
	/**
	 * These codes, like 0801 above, are formatted into the toast__iap__error string to show which
	 * step failed: 0801 no helper at launch, 0802 helper gone when the purchase ends, 0803 success
	 * without a purchase, 0804 consume failure.
	 */
	private static final String ERROR_CODE__IABHELPER_NULL_PURCHASE = "0802";
	private static final String ERROR_CODE__PURCHASE_NULL = "0803";
	private static final String ERROR_CODE__CONSUME_FAILURE = "0804";

	/**
	 * Seconds-precision local timestamp with a literal T and no zone. It is used both as the
	 * developer payload at launch, which comes back as activeTime, and as purchaseDate in the sync
	 * JSON.
	 */
	private static final SimpleDateFormat DATE_FORMAT_PURCHASE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
			AppManager.getLocale());

	/**
	 * init creates this only while it is null, so later init calls keep the first instance; every
	 * callback returns early or shows an error when it is null.
	 */
	private static IabHelper mIabHelper;
	/**
	 * Single listener; each registerListener call replaces the previous one. It is called only
	 * after a synchronisation task finishes.
	 */
	private static IInAppPurchase mListener;
	/**
	 * Newspaper of the latest launchPurchase. The consume callback reads it when the consume
	 * finishes, not at purchase time.
	 */
	private static REPNewspaper mNewspaper;
	/**
	 * Locale used to format the error toasts.
	 */
	private static Locale mLocale;

	/**
	 * Initializes the InAppPurchaseManager class.
	 * 
	 * @param context
	 *            the current context.
	 * @param loaderManager
	 *            the LoaderManager.
	 */
	public static void init(Context context, final LoaderManager loaderManager) {
		// Set before the network check so that the error toasts in launchPurchase have a locale
		// even when no helper was created.
		mLocale = AppManager.getLocale();
		// Offline, or a helper already exists: nothing is set up and no setup callback will fire.
		if ((AppHelper.isNetworkConnection(context)) && (mIabHelper == null)) {
			LogsManager.log(LogsManager.LogType.IN_APP_PURCHASE, "Start setting up.");

			// Create the helper, passing it our context and the licence key.
			mIabHelper = new IabHelper(context, AppManager.getBillingInAppPurchaseLicenceKey(context));

			// Start setup. This is asynchronous.
			mIabHelper.startSetup(new OnAppIabSetupFinishedListener(context, loaderManager));
		}
	}

	/**
	 * Gets the IabHelper instance.
	 * 
	 * @return the IabHelper instance.
	 */
	public static IabHelper getIabHelper() {
		return mIabHelper;
	}

	/**
	 * Register the listener.
	 * 
	 * @param listener
	 *            the listener.
	 */
	public static void registerListener(IInAppPurchase listener) {
		mListener = listener;
	}

	/**
	 * Launch the purchase flow.
	 * 
	 * @param activity
	 *            the activity.
	 * @param newspaper
	 *            a REPNewspaper object.
	 */
	public static void launchPurchase(final Activity activity, final REPNewspaper newspaper) {
		LogsManager.log(LogsManager.LogType.IN_APP_PURCHASE, "Launch purchase.");
		// The connectivity check comes first, so an offline user sees the network toast even when
		// the helper exists.
		if (!AppHelper.isNetworkConnection(activity)) {
			displayErrorMessage(activity, activity.getString(R.string.toast__network__no_connection));
		} else if (mIabHelper != null) {
			// Stored before the flow starts because the consume callback reads the static field,
			// not a captured value.
			mNewspaper = newspaper;

			// The current timestamp travels as the purchase extras; Purchase.getDeveloperPayload
			// returns it later as activeTime.
			String extras = DATE_FORMAT_PURCHASE.format(new Date());
			// Only the day-access SKU is ever launched here.
			mIabHelper.launchPurchaseFlow(activity, AppManager.getBillingInAppPurchaseSkuPassDayAccess(activity),
					RC_REQUEST, new OnAppIabPurchaseFinishedListener(activity), extras);
		} else {
			// A problem occurred while setting up the IabHelper.
			displayErrorMessage(activity,
					String.format(mLocale, activity.getString(R.string.toast__iap__error), ERROR_CODE__IABHELPER_NULL_SETUP));
		}
	}

	/**
	 * Gets the 24 hours access price string.
	 * 
	 * @param context
	 *            the current context.
	 * 
	 * @return the 24 hours access price string.
	 */
	public static String getDayAccessPriceAsString(Context context) {
		// Returns the price string cached by the inventory callback rather than querying billing.
		return PreferencesManager.getPrefsInAppPurchaseDayAccessPriceString(context);
	}

	/**
	 * Gets the subscription monthly price string.
	 * 
	 * @param context
	 *            the current context.
	 * 
	 * @return the subscription monthly price string.
	 */
	public static String getSubscriptionMonthPriceAsString(Context context) {
		return PreferencesManager.getPrefsInAppPurchaseSubscriptionMonthPriceString(context);
	}

	/**
	 * Dispose the InAppPurchaseManager.
	 */
	public static void dispose() {
		// Does nothing when init never created a helper.
		if (mIabHelper != null) {
			mIabHelper.dispose();
		}
	}

	/**
	 * Display an error message (on toast).
	 * 
	 * @param context
	 *            the current context.
	 * @param message
	 *            the message to display.
	 */
	private static void displayErrorMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the request body on the UI thread in onPreExecute, posts it in doInBackground, then
	 * updates the toast, access rights, validity and listener in onPostExecute.
	 */
	private static class SynchronizePurchaseAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private Purchase mPurchase;
		private REPNewspaper mNewspaper;
		private JSONArray mJSONArray;

		SynchronizePurchaseAsyncTask(Context context, Purchase purchase, REPNewspaper newspaper) {
			mContext = context;
			mPurchase = purchase;
			mNewspaper = newspaper;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// An array holding one purchase object. It is fully built before doInBackground, which
			// only serialises and posts it.
			mJSONArray = new JSONArray();

			JSONObject jsonData = new JSONObject();
			mJSONArray.put(jsonData);

			try {
				jsonData.put("loginId", CredentialsManager.getLoginId());
				jsonData.put("sku", AppManager.getWebserviceSsoV2PurchaseManagerSku(mContext));

				JSONObject jsonSkuAttributes = new JSONObject();
				jsonSkuAttributes.put("lg", AppManager.getWebserviceSsoV2PurchaseManagerLg(mContext));
				jsonSkuAttributes.put("activeTime", mPurchase.getDeveloperPayload());
				// The raw purchase JSON is Base64-encoded; Base64.DEFAULT inserts line breaks in
				// the output.
				jsonSkuAttributes.put("receiptData",
						Base64.encodeToString(mPurchase.getOriginalJson().getBytes(), Base64.DEFAULT));
				jsonSkuAttributes.put("signature", mPurchase.getSignature());
				jsonSkuAttributes.put("appId", AppManager.getWebserviceSsoV2PurchaseManagerAppId(mContext));
				// Zone and date are optional and are left out of the attributes when the newspaper
				// has none.
				if (mNewspaper.getEditionZone() != null) {
					jsonSkuAttributes.put("zone", mNewspaper.getEditionZone());
				}
				if (mNewspaper.getEditionDate() != null) {
					jsonSkuAttributes.put("date", mNewspaper.getEditionDate());
				}

				jsonData.put("skuAttribute", jsonSkuAttributes);

				Date purchaseDate;
				// A purchase time of zero or below falls back to the current time.
				if (mPurchase.getPurchaseTime() > 0) {
					purchaseDate = new Date(mPurchase.getPurchaseTime());
				} else {
					purchaseDate = new Date();
				}
				jsonData.put("purchaseDate", DATE_FORMAT_PURCHASE.format(purchaseDate));
				jsonData.put("paymentMethod", "in_app");
				jsonData.put("typeOfPurchase", "mobile_pass");
				jsonData.put("price", 0);
				jsonData.put("transactionId", mPurchase.getOrderId());

				jsonData.put("listOfUnitId", new JSONArray().put(AppManager.getWebserviceSsoV2PurchaseManagerUnitId(mContext)));
			} catch (JSONException e) {
				// The array still holds the partially filled object, so the task posts whatever
				// was added before the failure.
				ExceptionHelper.handleException(TAG, e, true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Always tries the insert first; insertOrUpdate switches to update on a conflict.
			return insertOrUpdate(false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Generic 24-hour message. It is replaced by a newspaper-specific one when SSOManager
			// reports the in-app purchase as active.
			String toast = mContext.getString(R.string.toast__iap__success_24hours);

			if (SSOManager.isInAppPurchaseActive(mContext)) {
				String date = new SimpleDateFormat("dd MMMM yyyy", AppManager.getLocale()).format(mNewspaper.getDate());
				// Chooses the elided or plain preposition from StringUtils.startsWithVowel. For
				// example, "Aube" gives "d'Aube" and "Soir" gives "de Soir".
				String s = StringUtils.startsWithVowel(mNewspaper.getEditionName()) ? String.format("d'%s",
						mNewspaper.getEditionName()) : String.format("de %s", mNewspaper.getEditionName());

				toast = String.format(mContext.getString(R.string.toast__iap__success_newspaper), date, s);
			}

			Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();

			// Update access rights and preferences.
			CredentialsManager.setHasAccessRights(mContext, true);
			Calendar cal = new GregorianCalendar();
			// Validity is now plus one calendar day, stored in epoch milliseconds.
			cal.add(Calendar.DATE, 1);
			PreferencesManager.setPrefsInAppPurchaseDayAccessMaxValidity(mContext, cal.getTime().getTime());

			// Notify the listener.
			mListener.onInAppPurchaseSuccess();

			// Notify that the user info changed.
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("broadcast.user_info"));
		}

		/**
		 * Posts the prepared body to the insert URL. An HTTP 409 triggers one recursive call with
		 * isUpdate true against the update URL; the isUpdate guard stops any further retry. All
		 * other failures go to ExceptionHelper, and the method always returns null.
		 */
		private Void insertOrUpdate(boolean isUpdate) {
			try {
				String purchaseManagerUrl = UrlBuilderFactory.getInstance().getInsertPurchaseUrl();
				if (isUpdate) {
					purchaseManagerUrl = UrlBuilderFactory.getInstance().getUpdatePurchaseUrl();
				}

				// The secure headers are derived from the exact body string that is posted.
				Map<String, String> xHeaders = SSOManager.getSecureRequestHeader(mContext, mJSONArray.toString());
				HttpUtils.post(mContext, purchaseManagerUrl, xHeaders, mJSONArray.toString());
			} catch (IOException | SecureRequestHeaderException e) {
				ExceptionHelper.handleException(TAG, e, true);
			} catch (HttpRequestException e) {
				// 409 (conflict): the purchase already exists, so update it.
				if (!isUpdate && (409 == e.getStatusCode())) {
					insertOrUpdate(true);
				} else {
					ExceptionHelper.handleException(TAG, e, true);
				}
			}

			return null;
		}
	}

	private static class OnAppConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
		private Context mContext;

		OnAppConsumeFinishedListener(Context context) {
			mContext = context;
		}

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// When the helper is gone, the consume result is dropped with no toast.
			if (mIabHelper != null) {
				if (result.isSuccess()) {
					// Consume success is the only path that reaches the server sync.
					new SynchronizePurchaseAsyncTask(mContext, purchase, mNewspaper).execute();
				} else {
					displayErrorMessage(mContext,
							String.format(mLocale, mContext.getString(R.string.toast__iap__error), ERROR_CODE__CONSUME_FAILURE));
				}
			}
		}
	}

	private static class OnAppIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		private Context mContext;

		OnAppIabPurchaseFinishedListener(Context context) {
			mContext = context;
		}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Reports code 0802 when the helper is gone by the time the flow ends.
			if (mIabHelper == null) {
				displayErrorMessage(mContext,
						String.format(mLocale, mContext.getString(R.string.toast__iap__error), ERROR_CODE__IABHELPER_NULL_PURCHASE));
			} else if (result.isFailure()) {
				// Purchase failed or was canceled by the user.
			} else if (purchase == null) {
				displayErrorMessage(mContext,
						String.format(mLocale, mContext.getString(R.string.toast__iap__error), ERROR_CODE__PURCHASE_NULL));
			} else {
				// Only a matching day-access SKU is consumed; any other SKU ends here after
				// logging.
				LogsManager.log(LogsManager.LogType.IN_APP_PURCHASE, "Purchased successful.");

				// Check that the purchase is the day access.
				if (purchase.getSku().equals(AppManager.getBillingInAppPurchaseSkuPassDayAccess(mContext))) {
					// Consume the purchase: once consumed, the client can
					// purchase the same product again.
					mIabHelper.consumeAsync(purchase, new OnAppConsumeFinishedListener(mContext));
				}
			}
		}
	}

	/**
	 * Receives the inventory queried after setup. It refreshes the cached prices and consumes any
	 * owned purchase of either SKU so it is synced through OnAppConsumeFinishedListener.
	 */
	private static class AppQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
		private Context mContext;
		private LoaderManager mLoaderManager;

		AppQueryInventoryFinishedListener(Context context, LoaderManager loaderManager) {
			mContext = context;
			mLoaderManager = loaderManager;
		}

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// Have we been disposed since querying started?
			if (mIabHelper == null) {
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			// Offline, or with no inventory, neither price is updated and no broadcast is sent.
			if (AppHelper.isNetworkConnection(mContext) && (inv != null)) {
				LogsManager.log(LogsManager.LogType.IN_APP_PURCHASE, "Inventory successful.");

				// Do we have the day access?
				String skuDayAccess = AppManager.getBillingInAppPurchaseSkuPassDayAccess(mContext);
				SkuDetails skuDetailsDayAccess = inv.getSkuDetails(skuDayAccess);

				if (skuDetailsDayAccess != null) {
					// Update the price.
					PreferencesManager.setPrefsInAppPurchaseDayAccessPriceString(mContext, inv.getSkuDetails(skuDayAccess).getPrice());

					// An owned day-access purchase found at startup goes through the same
					// consume-then-sync path as a fresh purchase.
					final Purchase purchase = inv.getPurchase(skuDayAccess);
					if (purchase != null) {
						// Consume the purchase: once consumed, the client can
						// purchase the same product again.
						mIabHelper.consumeAsync(purchase, new OnAppConsumeFinishedListener(mContext));
					}
				}

				// Do we have the subscription?
				String skuSubscriptionMonth = AppManager.getBillingInAppPurchaseSkuPassSubscriptionMonth(mContext);
				// The monthly SKU is handled the same way: its price is stored and any owned
				// purchase is consumed.
				SkuDetails skuDetailsSubscriptionMonth = inv.getSkuDetails(skuSubscriptionMonth);

				if (skuDetailsSubscriptionMonth != null) {
					// Update the price.
					PreferencesManager.setPrefsInAppPurchaseSubscriptionMonthPriceString(mContext,
							inv.getSkuDetails(skuSubscriptionMonth).getPrice());

					final Purchase purchase = inv.getPurchase(skuSubscriptionMonth);
					if (purchase != null) {
						// Consume the purchase: once consumed, the client can
						// purchase the same product again.
						mIabHelper.consumeAsync(purchase, new OnAppConsumeFinishedListener(mContext));
					}
				}

				// Sent whenever this block runs, even if neither SKU had details.
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BROADCAST__PRICES_UPDATED));
			}
		}
	}

	private static class OnAppIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
		private Context mContext;
		private LoaderManager mLoaderManager;

		OnAppIabSetupFinishedListener(Context context, LoaderManager loaderManager) {
			mContext = context;
			mLoaderManager = loaderManager;
		}

		@Override
		public void onIabSetupFinished(IabResult result) {
			// Failure shows the out-of-date toast and skips the inventory query, so prices stay at
			// their stored values.
			if (!result.isSuccess() || mIabHelper == null) {
				displayErrorMessage(mContext, mContext.getString(R.string.toast__iap__googlePlay_outOfDate));
			} else {
				LogsManager.log(LogsManager.LogType.IN_APP_PURCHASE, "Setup successful.");
				List<String> skuList = new ArrayList<>();
				skuList.add(AppManager.getBillingInAppPurchaseSkuPassDayAccess(mContext));
				skuList.add(AppManager.getBillingInAppPurchaseSkuPassSubscriptionMonth(mContext));

				// true asks for SKU details as well, which supply the prices stored by the
				// inventory listener.
				mIabHelper.queryInventoryAsync(true, skuList, new AppQueryInventoryFinishedListener(mContext, mLoaderManager));
			}
		}
	}

	public enum IAPType {
		DAY_ACCESS, SUBSCRIPTION
	}
}
