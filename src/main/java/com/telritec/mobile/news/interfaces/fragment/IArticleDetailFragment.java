/*
 * Lets callers show or hide the authentication view of an article detail screen.
 */
package com.telritec.mobile.news.interfaces.fragment;

public interface IArticleDetailFragment {
    void  displayAuthenticationView();
    void  hideAuthenticationView();
}
