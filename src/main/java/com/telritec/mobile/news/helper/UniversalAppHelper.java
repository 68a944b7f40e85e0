/*
 * Opens HomeActivity at group and child position 0. With FLAG_ACTIVITY_CLEAR_TOP, an existing
 * HomeActivity in the task is brought back and the activities above it are closed.
 */
package com.telritec.mobile.news.helper;

import android.content.Context;
import android.content.Intent;

import com.telritec.mobile.news.activity.HomeActivity;

public class UniversalAppHelper {

    public static void displayNewsActivity(Context context) {
        Intent intentHome = new Intent(context, HomeActivity.class);
        intentHome.putExtra("extra.group_position", 0);
        intentHome.putExtra("extra.child_position", 0);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentHome);
    }
}
