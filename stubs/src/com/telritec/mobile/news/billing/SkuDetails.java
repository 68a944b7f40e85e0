// Stand-in for the in-app billing helper's SkuDetails: Google Play billing is not served here.
// Reads a product's details in Google Play's JSON form ("productId", "price").
package com.telritec.mobile.news.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		mPrice = new JSONObject(json).optString("price");
	}

	public String getPrice() {
		return mPrice;
	}
}
