package com.telritec.mobile.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Util class to open the store page of an application.
 */
public class MarketUtils {

	/**
	 * Open the store page of an application: in the store application, or in a browser when the
	 * device has none
	 *
	 * @param context the context
	 * @param packageName the package of the application, e.g. "com.google.android.gms"
	 */
	public static void goToMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}
}
