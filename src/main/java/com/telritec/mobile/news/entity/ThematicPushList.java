package com.telritec.mobile.news.entity;

/**
 * Represents a thematic push list: a topic the user can subscribe to, to get its notifications.
 *
 */
public class ThematicPushList {

    /** Fields *********************************************/

    private String mId;
    private String mLabel;
    /**
     * False until the push service says otherwise.
     */
    private boolean mIsSubscribed = false;

    /** Constructors ***************************************/

    public ThematicPushList() {
    }

    public ThematicPushList(String id, String label) {
        mId = id;
        mLabel = label;
    }

    /** Various methods ************************************/

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    public void setSubscribed(boolean isSubscribed) {
        mIsSubscribed = isSubscribed;
    }
}
