/*
 * Several pay-button listeners call displayChooseNewspaperView when no newspaper is set.
 */
package com.telritec.mobile.news.interfaces;

public interface IInAppPurchase {
    void displayChooseNewspaperView();
    void onInAppPurchaseSuccess();
}
