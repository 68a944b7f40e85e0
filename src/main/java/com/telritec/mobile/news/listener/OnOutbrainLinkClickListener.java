/*
 * Opens an Outbrain recommendation when its view is tapped. The URL from Outbrain.getUrl goes to
 * UrlHelper.redirect with the web view allowed, so known article, edition and kiosk links open in
 * their own screens and any other link opens in WebViewActivity.
 */
package com.telritec.mobile.news.listener;

import android.app.Activity;
import android.view.View;

import com.telritec.mobile.news.helper.UrlHelper;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;

/**
 * A {@link View.OnClickListener} used when a user click on an Outbrain recommendation
 */
public class OnOutbrainLinkClickListener implements View.OnClickListener {

    private Activity mActivity;
    private OBRecommendation mRecommendation;

    public OnOutbrainLinkClickListener(Activity activity, OBRecommendation recommendation) {
        mActivity = activity;
        mRecommendation = recommendation;
    }

    @Override
    public void onClick(View v) {
        UrlHelper.redirect(mActivity, Outbrain.getUrl(mRecommendation), true);
    }
}
