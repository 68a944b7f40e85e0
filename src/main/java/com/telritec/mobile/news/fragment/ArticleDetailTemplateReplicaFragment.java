/*
 * Replica variant of the standard article template. It keeps the inherited layout and display
 * helpers, but reports itself as a replica and turns the menu, configuration and ad hooks into
 * no-ops. Only the article goes into its arguments, so no section or picture position reaches the
 * parent. Loading the template runs the inherited picture, link-list and video display helpers in
 * that order.
 */
package com.telritec.mobile.news.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.telritec.mobile.news.entity.dpi.DPIArticle;

/**
 * Article detail template replica fragment.
 */
public class ArticleDetailTemplateReplicaFragment extends ArticleDetailTemplateStandardFragment {

    public static String TAG = ArticleDetailTemplateReplicaFragment.class.getSimpleName();

    /**
     * Get a new {@link ArticleDetailTemplateReplicaFragment} instance.
     *
     * @param article The article to be displayed.
     * @return a new {@link ArticleDetailTemplateReplicaFragment}.
     */
    public static ArticleDetailTemplateReplicaFragment newInstance(DPIArticle article) {
        ArticleDetailTemplateReplicaFragment articleDetailTemplateReplicaFragment = new ArticleDetailTemplateReplicaFragment();
        Bundle bundle = new Bundle();
        // Unlike the gallery factory, no "arg.section" entry is written, so whatever reads that
        // key gets nothing for this fragment.
        bundle.putParcelable("arg.article", article);
        articleDetailTemplateReplicaFragment.setArguments(bundle);

        return articleDetailTemplateReplicaFragment;
    }

    @Override
    boolean isReplica() {
        // Marks this template as a replica, unlike the gallery fragment, which returns false.
        return true;
    }

    @Override
    void onPrepare() {
    }

    @Override
    void inflateMenu(MenuInflater inflater, Menu menu) {
    }

    @Override
    boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    void configureTemplateView() {
    }

    @Override
    void configureMenu() {
    }

    @Override
    void loadTemplateView() {

        // All three display helpers are inherited; this override only chooses them and their
        // order.
        displayPictures();
        displayLinkLists();
        displayVideos();
    }

    @Override
    void onTemplateDisplayed() {

    }


    @Override
    void startLoadingTemplateAds() {
    }

    @Override
    void onPauseTemplateAds() {
    }

    @Override
    void onResumeTemplateAds() {
    }

    @Override
    void onDestroyTemplateAds() {

    }
}
