/*
 * Click handler that opens the market page for the Google Play services package, using the clicked
 * view's context.
 */
package com.telritec.mobile.common.listener;

import android.view.View;

import com.telritec.mobile.common.util.MarketUtils;

/**
 * Opens the market page of Google Play Services
 */
class OnGoToMarketClickListener implements View.OnClickListener {

    /**
     * Package name handed to MarketUtils.goToMarket.
     */
    private static final String GOOGLE_PLAY_ID = "com.google.android.gms";

    public static String TAG = OnGoToMarketClickListener.class.getSimpleName();

    @Override
    public void onClick(View v) {
        MarketUtils.goToMarket(v.getContext(), GOOGLE_PLAY_ID);
    }
}
