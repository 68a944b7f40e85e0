package com.telritec.mobile.news.interfaces;

/**
 * Callback notified when the user selects an edition.
 */
public interface IOnEditionSelected {
    /**
     * Only the index is passed; callers map it back to their own list.
     */
    void onEditionSelected(int position);
}
