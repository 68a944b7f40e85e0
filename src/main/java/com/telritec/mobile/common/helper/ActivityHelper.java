package com.telritec.mobile.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Helper to reach the activity behind a view.
 */
public class ActivityHelper {

    /**
     * Get the activity that holds a view, unwrapping the context wrappers (themes...) around it
     *
     * @param view the view
     * @return the activity, or null if the view's context belongs to none
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
