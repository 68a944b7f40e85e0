package com.telritec.mobile.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.telritec.mobile.library.R;

/**
 * Utils class for all dialog methods.
 */
public class AlertDialogUtils {

	@SuppressWarnings("unused")
	private static final String TAG = AlertDialogUtils.class.getSimpleName();

	/**
	 * Returns a custom alert dialog builder from app "customAlertDialog"
	 * theme.
	 * @param context activity introducing this dialog
	 * @return The builder for the dialog
	 */
	public static AlertDialog.Builder getCustomThemeAlertDialogBuilder(Context context){
		// Wrapping the context applies the customAlertDialog style to the dialog without changing
		// the caller's own theme.
		return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.customAlertDialog));
	}
}
