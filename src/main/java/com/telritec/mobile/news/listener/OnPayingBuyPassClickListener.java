package com.telritec.mobile.news.listener;

import android.view.View;

import com.telritec.mobile.news.manager.InAppPurchaseManager;

/**
 * A {@link View.OnClickListener} used when a user click to "buy pass" button in the
 * paying layout.
 */
public class OnPayingBuyPassClickListener extends AbstractBuyButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // When no newspaper is set, the user is asked to choose one, which needs mIInAppPurchase
        // to be set.
        if (mNewspaper != null) {
            InAppPurchaseManager.launchPurchase(mActivity, mNewspaper);
        } else {
            mIInAppPurchase.displayChooseNewspaperView();
        }
    }
}
