package com.telritec.mobile.common.helper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Helper for the screen: sizes in dp and pixels, fullscreen mode and orientation lock.
 */
public class WindowHelper {

    /**
     * Get the width of the device screen in dp
     *
     * @param context the context
     * @return the width in dp, e.g. 360 for 1080 pixels at density 3
     */
    public static float getDeviceWidthInDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels / displayMetrics.density;
    }

    /**
     * Get the width of the device screen in pixels
     *
     * @return the width in pixels
     */
    public static int getDeviceWidthInPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Convert dp into pixels
     *
     * @param context the context
     * @param dp the size in dp
     * @return the size in pixels, rounded, e.g. 10 dp at density 2 gives 20
     */
    public static int convertDpToPixel(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Convert pixels into dp
     *
     * @param context the context
     * @param px the size in pixels
     * @return the size in dp
     */
    public static float convertPixelsToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param actionBar the action bar, may be null
     * @return true if there is an action bar and it is showing
     */
    public static boolean isActionBarVisible(ActionBar actionBar) {
        return actionBar != null && actionBar.isShowing();
    }

    /**
     * Hide the action bar and the status bar
     *
     * @param activity the activity
     */
    public static void setFullScreen(Activity activity) {
        if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Show the action bar and the status bar again
     *
     * @param activity the activity
     */
    public static void unsetFullScreen(Activity activity) {
        if (activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Keep the activity in its current orientation until unlockOrientation
     *
     * @param activity the activity
     */
    public static void lockOrientation(Activity activity) {
        if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Let the activity follow the device orientation again
     *
     * @param activity the activity
     */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
