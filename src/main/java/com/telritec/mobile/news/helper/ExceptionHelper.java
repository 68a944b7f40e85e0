package com.telritec.mobile.news.helper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.telritec.mobile.news.R;

/**
 * Adds Crashlytics reporting on top of the common exception handling.
 */
public class ExceptionHelper extends com.telritec.mobile.common.helper.ExceptionHelper {

    private static final String TAG = ExceptionHelper.class.getSimpleName();

    /**
     * Handle application {@link Throwable}.
     *
     * @param TAG         The tag of the method used when the {@link Throwable} has been thrown.
     * @param throwable   The {@link Throwable} that has been thrown.
     * @param crashlytics Log the exception in Crashlytics if true, do nothing otherwise.
     */
    public static void handleException(String TAG, Throwable throwable, boolean crashlytics) {
        // No extra message is logged.
        handleException(TAG, throwable, crashlytics, null);
    }

    /**
     * Handle application {@link Throwable} and optionally report it to Crashlytics.
     *
     * @param throwable    The {@link Throwable} that has been thrown.
     * @param crashlytics  Log the exception in Crashlytics if true, do nothing otherwise.
     * @param customKey    Additional message logged in Crashlytics when not empty.
     */
    public static void handleException(String TAG, Throwable throwable, boolean crashlytics, @Nullable String customKey) {
        // Base handling always runs first, whatever the crashlytics flag.
        handleException(TAG, throwable);
        if (crashlytics) {
            CrashlyticsHelper.logException(throwable);
        }

        // The message is logged even when crashlytics is false; null or empty messages are
        // skipped.
        if (!TextUtils.isEmpty(customKey)) {
            CrashlyticsHelper.logMessage(customKey);
        }
    }

    /**
     * Only shows a long toast; nothing is logged.
     */
    public static void handleExternalStorageUnmountedException(Context context) {
        Toast.makeText(context, context.getString(R.string.toast__store__error_storage), Toast.LENGTH_LONG).show();
    }
}
