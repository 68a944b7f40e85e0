/*
 * Holds the activity, newspaper and purchase callback that the pay-button listeners need, filled
 * through the IOnPayButtonClick setters before any click is handled. Subclasses read these fields
 * in onClick, and mNewspaper may still be null, which several subclasses handle by calling
 * displayChooseNewspaperView.
 */
package com.telritec.mobile.news.listener;

import android.app.Activity;

import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.interfaces.IInAppPurchase;
import com.telritec.mobile.news.interfaces.IOnPayButtonClick;

/**
 * A common class which contains the common attributes of the pay button click listeners.
 */
abstract class AbstractBuyButtonClickListener implements IOnPayButtonClick {

    protected Activity mActivity;
    protected REPNewspaper mNewspaper;
    /**
     * This field is package-private, unlike the other two, so only listeners in this package read
     * it.
     */
    IInAppPurchase mIInAppPurchase;

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setNewspaper(REPNewspaper newspaper) {
        mNewspaper = newspaper;
    }

    @Override
    public void setIInAppPurchaseHelper(IInAppPurchase iInApAppPurchaseHelper) {
        mIInAppPurchase = iInApAppPurchaseHelper;
    }
}
