/*
 * Setters that give a pay-button listener its activity, newspaper and purchase callback before a
 * click, which AbstractBuyButtonClickListener stores.
 */
package com.telritec.mobile.news.interfaces;

import android.app.Activity;

import com.telritec.mobile.news.entity.replica.REPNewspaper;

public interface IOnPayButtonClick {
    void setActivity(Activity activity);
    void setNewspaper(REPNewspaper newspaper);
    void setIInAppPurchaseHelper(IInAppPurchase iInApAppPurchase);
}
