/*
 * Sends log messages to Log.i under one shared tag, chosen by category and gated by per-category
 * constant flags. All flags are false as shown, so log prints nothing.
 */
package com.telritec.mobile.common.manager;

import android.util.Log;

public class LogsManager {

    public enum LogType {
        HTTP_REQUEST,
        ARTICLES_MANAGER,
        URL_BUILDER,
        IN_APP_PURCHASE,
        ADVERTISING,
        WALLY_TAGS
    }

    private static final String TAG = LogsManager.class.getSimpleName();

    /**
     * The flags are compile-time constants, so enabling a category means editing one of these
     * lines.
     */
    private static final boolean LOGS__HTTP_REQUEST__ENABLED = false;
    private static final boolean LOGS__ARTICLES_MANAGER__ENABLED = false;
    private static final boolean LOGS__IN_APP_PURCHASE__ENABLED = false;
    private static final boolean LOGS__ADVERTISING__ENABLED = false;
    private static final boolean LOGS__WALLY_TAGS__ENABLED = false;

    /**
     * URL_BUILDER matches no case, so its messages are always dropped. A null logType throws
     * NullPointerException at the switch.
     */
    public static void log(LogType logType, String data) {
        switch (logType) {
            case HTTP_REQUEST:
                if (LOGS__HTTP_REQUEST__ENABLED) Log.i(TAG, data);
                break;
            case ARTICLES_MANAGER:
                if (LOGS__ARTICLES_MANAGER__ENABLED) Log.i(TAG, data);
                break;
            case IN_APP_PURCHASE:
                if (LOGS__IN_APP_PURCHASE__ENABLED) Log.i(TAG, data);
                break;
            case ADVERTISING:
                if (LOGS__ADVERTISING__ENABLED) Log.i(TAG, data);
                break;
            case WALLY_TAGS:
                if (LOGS__WALLY_TAGS__ENABLED) Log.i(TAG, data);
                break;
        }
    }

}
