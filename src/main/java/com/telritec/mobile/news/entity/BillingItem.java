/*
 * Holds the display and purchase data for one billing offer: a price, labels for the offer and its
 * button, a listener class name and URL, and an optional in-app purchase type. Values are filled
 * one by one through the setters after the implicit no-argument construction. Nothing is
 * validated, so every reference field may stay null.
 */
package com.telritec.mobile.news.entity;

import com.telritec.mobile.news.manager.InAppPurchaseManager;

/**
 * Entity that represents a billing item.
 *
 */
public class BillingItem {

    private double mPrice;
    private String mLabel;
    private String mButtonLabel;
    private String mButtonListenerClassName;
    private String mListenerUrl;
    /**
     * Left null for offers that are not in-app purchases; isInAppPurchase tests exactly this
     * field.
     */
    private InAppPurchaseManager.IAPType mIAPType;

    /** Getters *********************************************/

    public double getPrice() {
        return mPrice;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getButtonLabel() {
        return mButtonLabel;
    }

    public String getButtonListenerClassName() {
        return mButtonListenerClassName;
    }

    public String getListenerUrl() {
        return mListenerUrl;
    }

    public InAppPurchaseManager.IAPType getIAPType() {
        return mIAPType;
    }


    /** Setters *********************************************/

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setButtonLabel(String buttonLabel) {
        this.mButtonLabel = buttonLabel;
    }

    public void setButtonListenerClassName(String buttonListenerClassName) {
        this.mButtonListenerClassName = buttonListenerClassName;
    }

    public void setListenerUrl(String listenerUrl) {
        this.mListenerUrl = listenerUrl;
    }

    public void setIAPType(InAppPurchaseManager.IAPType type) {
        this.mIAPType = type;
    }

    /** Various methods *************************************/

    /**
     * Indicates if this item corresponds to an In App Purchase.
     *
     * @return boolean
     */
    public boolean isInAppPurchase() {
        // True only when an IAPType has been set, whatever the price or labels hold; setting the
        // type back to null makes the item a plain offer again.
        return mIAPType != null;
    }

    @Override
    public String toString() {
        // Debug text only. String fields are wrapped in quotes, so a null label prints as 'null'
        // inside quotes, and the price prints in Java double form, for example 2.5.
        return new StringBuilder()
                .append("BillingItem{")
                .append("mPrice=").append(mPrice)
                .append(", mLabel='").append(mLabel).append('\'')
                .append(", mButtonLabel='").append(mButtonLabel).append('\'')
                .append(", mButtonListenerClassName='").append(mButtonListenerClassName).append('\'')
                .append(", mListenerUrl='").append(mListenerUrl).append('\'')
                .append(", mIAPType=").append(mIAPType)
                .append('}')
                .toString();
    }
}
