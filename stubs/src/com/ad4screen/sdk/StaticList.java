// Stand-in for the Ad4Screen (Accengage) SDK's StaticList: the SDK is not served by any registry
// here. A list id, plus the subscription status when A4S answers a status request.
package com.ad4screen.sdk;

public class StaticList {

    private final String mListId;
    private final boolean mSubscribed;

    public StaticList(String listId) {
        this(listId, false);
    }

    StaticList(String listId, boolean subscribed) {
        mListId = listId;
        mSubscribed = subscribed;
    }

    public String getListId() {
        return mListId;
    }

    public boolean isSubscribed() {
        return mSubscribed;
    }
}
