// Stand-in for the in-app billing helper's Purchase: Google Play billing is not served here.
// Reads a purchase in Google Play's JSON form (orderId, productId, purchaseTime,
// developerPayload) and keeps its signature. The stand-in IabHelper never creates one.
package com.telritec.mobile.news.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = json.optString("orderId");
		mSku = json.optString("productId");
		mPurchaseTime = json.optLong("purchaseTime");
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
