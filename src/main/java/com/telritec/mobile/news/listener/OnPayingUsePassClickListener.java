package com.telritec.mobile.news.listener;

import android.view.View;

import com.telritec.mobile.news.manager.PassManager;

/**
 * A {@link View.OnClickListener} used when a user click to "use pass" button in the
 * paying layout.
 */
public class OnPayingUsePassClickListener extends AbstractBuyButtonClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // When no newspaper is set, the user is asked to choose one instead of using a pass.
        if (mNewspaper != null) {
            PassManager.usePass(mActivity, mNewspaper);
        } else {
            mIInAppPurchase.displayChooseNewspaperView();
        }
    }
}
