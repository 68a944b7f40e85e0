package com.telritec.mobile.common.helper;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

/**
 * Helper to manage exception
 */
public class ExceptionHelper {

    private static final String TAG = ExceptionHelper.class.getSimpleName();

    /**
     * Same as handleException with no description.
     */
    public static void handleException(String tag, Throwable exception) {
        handleException(tag, exception, null);
    }

	/**
	 * Handle exception to display error
	 * 
	 * @param tag, basically the classname reporting the ex, mandatory
	 * @param exception the exception
	 * @param description an optional description about the ex (may be null)
	 */
	public static void handleException(String tag, Throwable exception, @Nullable String description) {

        // The exception and its stack trace are always logged at error level. The description goes
        // on a separate line, and only when it is non-empty.
        Log.e(tag, "Exception: ", exception);

        if(!TextUtils.isEmpty(description)) {
            Log.e(tag, description);
        }
	}
}
