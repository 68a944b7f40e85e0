/*
 * Hides the soft keyboard by asking the system input method service to close any input tied to the
 * window of the activity's decor view.
 */
package com.telritec.mobile.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Utils class for keyboard operations
 */
public class KeyboardUtils {

	private static final String TAG = KeyboardUtils.class.getSimpleName();

	/**
	 * Hide keyboard
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {

		InputMethodManager inputManager = (InputMethodManager) activity.getWindow().getDecorView().getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// HIDE_NOT_ALWAYS leaves the keyboard open if it was forced open with SHOW_FORCED.
		inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
