/*
 * Lets article views report a clicked item and read the current position.
 */
package com.telritec.mobile.news.interfaces.activity;

public interface IArticlesActivity {
    void onItemClicked(int position);
    int getCurrentPosition();
}
