/*
 * Mutable holder for a unit id, a Bundle of extras and two NuggAd strings, with no Parcel support
 * and no defaults, so every field stays null until its setter runs.
 */
package com.telritec.mobile.news.entity;

import android.os.Bundle;

public class WallyTagsInfo {

    /* ************************************************* */
    /* ATTRIBUTES */
    /* ************************************************* */

    private String mUnitId;
    /**
     * Stored by reference, so later changes the caller makes to the Bundle show through getExtras.
     */
    private Bundle mExtras;
    private String mNuggAdStyle;
    private String mNuggAdContent;

    /* ************************************************* */
    /* GETTERS / SETTERS */
    /* ************************************************* */

    public String getUnitId() {
        return mUnitId;
    }

    /**
     * The parameter shadows the field, so the this. qualifier is what makes the assignment reach
     * the field.
     */
    public void setUnitId(String mUnitId) {
        this.mUnitId = mUnitId;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public void setExtras(Bundle mExtras) {
        this.mExtras = mExtras;
    }

    public String getNuggAdStyle() {
        return mNuggAdStyle;
    }

    public void setNuggAdStyle(String mNuggAdStyle) {
        this.mNuggAdStyle = mNuggAdStyle;
    }

    public String getNuggAdContent() {
        return mNuggAdContent;
    }

    public void setNuggAdContent(String mNuggAdContent) {
        this.mNuggAdContent = mNuggAdContent;
    }
}
