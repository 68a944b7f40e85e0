package com.telritec.mobile.common.helper;

import android.util.Log;

/**
 * Short logging helper.
 */
public class L {

    private static final String TELRITEC_TAG = "telritec";

    /**
     * Log the text at debug level
     *
     * @param text
     */
    public static void log(String text) {
        // Concatenating with "" turns a null text into the string "null" before it is logged.
        Log.d(TELRITEC_TAG, "" + text);
    }

}
