// Stand-in for the in-app billing helper: Google Play billing is not served here (no Play Store,
// no billing service). It answers unpaid: setup succeeds against an empty catalogue, inventory
// queries give an empty Inventory, every purchase flow ends failed with no Purchase, and there is
// never anything to consume.
package com.telritec.mobile.news.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
	// Billing response codes (Google Play In-app Billing).
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSetupDone;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * @param base64PublicKey the app's licence key, used to check purchase signatures; no
	 *            purchase ever arrives here, so nothing is checked with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful (empty catalogue)."));
			}
		});
	}

	/**
	 * Answers an empty Inventory: no product details and no purchases are known here.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final boolean setupDone = mSetupDone;
		post(new Runnable() {
			@Override
			public void run() {
				if (setupDone) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
				} else {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Billing is not set up."), null);
				}
			}
		});
	}

	/**
	 * Nothing can be sold here: the flow ends failed, with no Purchase.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
			}
		});
	}

	/**
	 * No purchase is ever owned here, so consuming fails.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
			}
		});
	}

	/**
	 * No purchase activity is ever started, so no result is ours.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone = false;
	}

	private void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
