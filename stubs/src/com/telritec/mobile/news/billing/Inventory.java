// Stand-in for the in-app billing helper's Inventory: Google Play billing is not served here.
// Product details and purchases by SKU; the stand-in IabHelper always hands out an empty one.
package com.telritec.mobile.news.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
