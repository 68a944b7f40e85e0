package com.telritec.mobile.news.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telritec.mobile.common.helper.ActivityHelper;
import com.telritec.mobile.news.activity.WebViewActivity;

/**
 * A {@link View.OnClickListener} used when a user click on the link view in paying layout.<br>
 * This class starts the {@link WebViewActivity} with the URL stored in the view tag.
 *
 */
public class OnPayingWebviewClickListener extends AbstractBuyButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(final View v) {
        // Nothing happens if the view has no owning Activity.
        Activity activity = ActivityHelper.getActivityFromView(v);
        if (activity != null) {
            // The current screen is finished first, so Back from the web view does not return to
            // it.
            activity.finish();
            Intent i = new Intent(activity,  WebViewActivity.class);
            Bundle bundle = new Bundle();
            // The view tag must hold a String, or this cast throws.
            bundle.putString("extra.url", (String) v.getTag());
            // Asks the web view to broadcast the user infos.
            bundle.putBoolean("extra.need_to_send_broadcast_user_infos", true);
            i.putExtras(bundle);
            activity.startActivity(i);
        }
    }
}
