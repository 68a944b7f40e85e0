/*
 * Shows a section's articles in one RecyclerView and lets the reader switch between the section's
 * child sections with a row of buttons. The base class drives the hooks here: they inflate the
 * layout, register the container, loading, no-content and swipe views under key 0, configure the
 * list, and receive each loaded page in onTemplateDisplayed. mPositionChildSection holds the
 * selected child. Button clicks change it, onTemplateDisplayed drops pages from any other child,
 * and the scroll listener asks for the next page of that child. A TIMELINE_LIVE child among
 * several children is reached through a floating button rather than the list.
 */
package com.telritec.mobile.news.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.TimelineLiveActivity;
import com.telritec.mobile.news.adapter.ArticlesListAdapter;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;
import com.telritec.mobile.news.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SectionTemplateSmartFragment extends AbstractSectionFragment {

    /* PROPERTIES. */
    public static String TAG = SectionTemplateSmartFragment.class.getSimpleName();
    // The layouts
    private LinearLayoutManager mLayoutManager;
    // The views
    private RecyclerView mRecyclerView;
    /**
     * Row that receives one inflated cell per child section; it stays hidden unless
     * configureTemplateView decides buttons are needed.
     */
    private LinearLayout mLinearLayoutButtons;
    private Button mButtonRefreshSectionAfterInternetAvailable;
    /**
     * Shortcut to the live timeline child; it is made visible only when such a child is found
     * among two or more children.
     */
    private FloatingActionButton mFloatingActionButton;
    // The position of the section displayed (could be section smart always by default or a children section)
    private int mPositionChildSection;
    // The adpater
    private ArticlesListAdapter mAdapter;
    /**
     * Set by startLoadingTemplateAds and not cleared in this class, so each adapter created later
     * for page 0 starts its ads too.
     */
    private boolean mIsLoadingAdsStarted;
    // Other utils
    private List<Button> mButtons = new ArrayList<>();
    /**
     * Indicator views kept in step with mButtons, since createButton adds both together;
     * setSelectedButton colours the two lists by the same index.
     */
    private List<View> mIndicators = new ArrayList<>();
    /**
     * The TIMELINE_LIVE child found in configureTemplateView, or null if none; the floating button
     * passes it to TimelineLiveActivity.
     */
    private DPISection mSectionTimelineLive;

    /* METHODS. */
    public static SectionTemplateSmartFragment newInstance(DPISection fSection, int position) {
        // The section and its position travel in the arguments bundle under "arg.section" and
        // "arg.position", so they survive the system recreating the fragment.
        SectionTemplateSmartFragment f = new SectionTemplateSmartFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.section", fSection);
        args.putInt("arg.position", position);
        f.setArguments(args);
        return f;
    }

    /* Inherited methods from AbstractSectionFragment */
    @Override
    void onPrepare() {

    }

    @Override
    public void inflateMainView(LayoutInflater inflater, ViewGroup container) {
        mMainView = inflater.inflate(R.layout.fragment_section_template_smart, container, false);
    }

    @Override
    public void initRequiredViews() {
        // Every view is registered under key 0 because this template uses a single list whichever
        // child section is selected.
        mViewsArticlesContainer.put(0, mMainView.findViewById(R.id.linearLayout_articles));
        mViewsArticlesLoading.put(0, mMainView.findViewById(R.id.progress_view));
        mViewsArticlesNoContent.put(0, mMainView.findViewById(R.id.linearLayout_no_internet));
        mSwipeRefreshLayouts.put(0, (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout));
    }

    @Override
    public void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerView);
        mLinearLayoutButtons = (LinearLayout) mMainView.findViewById(R.id.linearLayout_buttons);
        // The refresh button is looked up inside the no-internet layout, so the one bound here is
        // the button of that panel.
        mButtonRefreshSectionAfterInternetAvailable = (Button) mMainView.findViewById(R.id.linearLayout_no_internet).findViewById(R.id.button_refresh_no_internet);
        mFloatingActionButton = (FloatingActionButton) mMainView.findViewById(R.id.floatingActionButton);
    }

    @Override
    public void configureTemplateView() {

        mIsTheViewSameForAllArticles = true;
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that item changes never alter its own size, so it can skip measuring
        // itself again on each adapter update.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        mButtonRefreshSectionAfterInternetAvailable.setOnClickListener(new OnRefreshSectionAfterInternetBecomesAvailable());

        // If the feature is activated to load additional articles when scrolling down in the smart feed
        if (AppManager.isFeatureNewsInfiniteScrollEnabled(getContext())) {
            // Paging beyond page 0 while scrolling is wired only when this feature flag is on.
            mRecyclerView.addOnScrollListener(new LoadMoreArticlesOnScrollListener(mLayoutManager));
        }

        // Display the buttons
        if (mMainSection != null) {
            int childrenCount = mMainSection.getChildren().size();

            // With one child or none, neither the button row nor the floating shortcut is set up.
            if (childrenCount > 1) {
                // Check if a real-time timeline is included
                for (DPISection section : mMainSection.getChildren()) {
                    // Every child is scanned; if several are TIMELINE_LIVE, the last one found is
                    // kept and the floating button points to it.
                    if (DPISection.DPISectionTemplate.TIMELINE_LIVE == section.getTemplate()) {
                        mSectionTimelineLive = section;
                        mFloatingActionButton.setVisibility(View.VISIBLE);
                        mFloatingActionButton.setOnClickListener(new OnFloatingActionButtonClickListener());
                        if (!TextUtils.isEmpty(mSectionTimelineLive.getColor())) {
                            // The section colour is parsed with Color.parseColor, which throws
                            // IllegalArgumentException for a string it cannot read; an empty
                            // colour keeps the default tint.
                            mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mSectionTimelineLive.getColor())));
                        }
                    }
                }

                // More than 2 children with a real-time timeline included
                // OR No real timeline live included
                if (childrenCount > 2 && mSectionTimelineLive != null || mSectionTimelineLive == null) {
                    // Examples: two children, one of them live, shows only the floating button;
                    // three children with a live one shows buttons for all three; two children
                    // without a live one shows buttons.
                    mLinearLayoutButtons.setVisibility(View.VISIBLE);
                    createButtons();
                }
            }
        }
    }

    @Override
    public void loadView() {
        // Requests page 0 of child position 0, which matches the initial value of
        // mPositionChildSection and the button that createButtons selects.
        loadArticles(0, 0, true);
    }

    @Override
    public void onTemplateDisplayed(ArrayList<DPIArticle> articles, int sectionPosition, int page, boolean isFromCache) {
        // Pages for a child that is no longer selected, for instance one still loading when the
        // reader tapped another button, are dropped.
        if (sectionPosition == mPositionChildSection) {
            if (page == 0) {
                // Recreate a fresh new adapter
                mAdapter = null;
                // The daily newspaper item is shown only when the feature is on and this fragment
                // is the first main section (position 0).
                boolean displayDailyNewspaper = AppManager.isFeatureNewsDailyNewspaperDisplayed(getContext()) && (0 == mMainSectionPosition);
                mAdapter = new ArticlesListAdapter(getActivity(), getLoaderManager(), ArticlesListAdapter.ArticlesListAdapterContext.SECTION_SMART, mMainSection, sectionPosition, mWallyTagsContext, displayDailyNewspaper);

                mAdapter.setArticles(articles);
                // No need to get impression if the content is loaded from cache
                mAdapter.setIsAdvertisingImpressionEnabled(!isFromCache);
                // Setting the new adapter discards the previous child's items in one step.
                mRecyclerView.setAdapter(mAdapter);
                // Ads asked for before this page (or for the adapter it replaces) load in it.
                if (mIsLoadingAdsStarted) {
                    mAdapter.startLoadingAds();
                }

            } else {
                // if append new articles
                mAdapter.hideLoadMore();
                // The load-more row that the scroll listener showed is hidden before the next
                // page's articles are appended to the current adapter.
                mAdapter.addArticles(articles);
            }
        }
    }

    @Override
    int getChildSectionPosition() {
        return mPositionChildSection;
    }

    @Override
    void refreshDailyNewspaperView() {
        if (mAdapter != null) {
            mAdapter.refreshNewspaperView();
        }
    }

    @Override
    int getCountAdapterItems(int sectionPosition) {
        // Returns 0 until page 0 creates the adapter; sectionPosition is not consulted because one
        // list serves every child.
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    @Override
    void startLoadingTemplateAds() {
        // The adapter exists only once the first page is displayed; a page 0 shown later starts
        // its ads then.
        mIsLoadingAdsStarted = true;
        // No adapter exists before the first page, so the flag set above is what starts ads later.
        if (mAdapter != null) {
            mAdapter.startLoadingAds();
        }
    }

    /**
     * Pause, resume and destroy are forwarded only to an existing adapter; before page 0 they do
     * nothing.
     */
    @Override
    void onPauseTemplateAds() {
        if (mAdapter != null) {
            mAdapter.pauseAds();
        }
    }

    @Override
    void onResumeTemplateAds() {
        if (mAdapter != null) {
            mAdapter.resumeAds();
        }
    }

    @Override
    void onDestroyTemplateAds() {

        if (mAdapter != null) {
            mAdapter.destroyAds();
        }
    }


    /* My methods. */
    private void createButtons() {
        // Create the buttons
        float buttonWeight;
        View v;
        int nbrSections = mMainSection.getChildren().size();
        // Each cell gets an equal weight, for example 0.25 each when there are four children.
        buttonWeight = 1.0f / nbrSections;

        for (int i = 0; i < nbrSections; i++) {
            // The loop index becomes the cell's position, which its click listener later uses as
            // the child section to load.
            v = createButton(mMainSection.getChildren().get(i), buttonWeight, i);
            mLinearLayoutButtons.addView(v);
        }

        // The first button is marked selected to match the page 0 of child 0 that loadView
        // requests.
        setSelectedButton(0);
    }

    private View createButton(DPISection s, float buttonWeight, int position) {
        // Inflated against the button row for its layout params but not attached; createButtons
        // adds it.
        View v = getActivity().getLayoutInflater().inflate(R.layout.item_section_template_smart_button, mLinearLayoutButtons, false);
        // A child with an empty label still gets a cell with its share of the row, but no button
        // text, click listener or entry in mButtons and mIndicators.
        if (!TextUtils.isEmpty(s.getLabel())) {
            Button b = (Button) v.findViewById(R.id.button);
            View indicator = v.findViewById(R.id.view_indicator);
            b.setText(s.getLabel());
            b.setOnClickListener(new OnButtonSectionChangeListener(position));
            mButtons.add(b);
            mIndicators.add(indicator);
        }

        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, buttonWeight));

        return v;

    }

    /**
     * Three passes: every button background takes the section colour, then label colours mark the
     * selected index, then the selected indicator gets its own colour while the others take the
     * section colour.
     */
    private void setSelectedButton(int position) {

        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setBackgroundColor(mMainSectionColor);
        }

        for (int i = 0; i < mButtons.size(); i++) {
            if (position == i) {
                mButtons.get(i).setTextColor(APIUpgradeHelper.getColor(getActivity(), R.color.itemSectionTemplateSmartButton_ft_selected_label));
            } else {
                mButtons.get(i).setTextColor(APIUpgradeHelper.getColor(getActivity(), R.color.itemSectionTemplateSmartButton_ft_unselected_label));
            }
        }

        for (int i = 0; i < mIndicators.size(); i++) {
            if (position == i) {
                mIndicators.get(i).setBackgroundColor(APIUpgradeHelper.getColor(getActivity(), R.color.itemSectionTemplateSmartButton_ft_selected_indicator));
            } else {
                mIndicators.get(i).setBackgroundColor(mMainSectionColor);
            }
        }

    }

    /* Listeners. */
    /* One button listener for each section */
    private class OnButtonSectionChangeListener implements View.OnClickListener {

        private int mSectionPosition;

        OnButtonSectionChangeListener(int position) {
            mSectionPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the already selected button does nothing, so the current list is not
            // reloaded.
            if (mSectionPosition != mPositionChildSection) {
                // The loading view is shown and mPositionChildSection updated before the request,
                // so the new child's page passes the check in onTemplateDisplayed and any late
                // page from the old child is dropped.
                displayLoadingView(mSectionPosition);
                mPositionChildSection = mSectionPosition;
                setSelectedButton(mPositionChildSection);
                loadArticles(mSectionPosition, 0, true);
            }
        }
    }

    private class OnFloatingActionButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the live timeline screen with the stored TIMELINE_LIVE child as
            // "extra.section".
            Intent i = new Intent(getActivity(), TimelineLiveActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("extra.section", mSectionTimelineLive);
            i.putExtras(extras);
            startActivity(i);
        }
    }


    /**
     * Listener when list of articles in a section is scrolled
     */
    private class LoadMoreArticlesOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * The same layout manager the RecyclerView uses, so the item counts and positions read
         * here describe the displayed list.
         */
        private LinearLayoutManager mLinearLayoutManager;

        LoadMoreArticlesOnScrollListener(LinearLayoutManager linearLayoutManager) {
            mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final int visibleThreshold = 2; // Number used to load new articles 2 items before reaching the end of the list
            // getChildCount counts only the item views currently laid out, roughly the visible
            // rows.
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            // Example: 20 items, 5 laid out, first visible at 13 gives 20 - 5 = 15 <= 13 + 2, so
            // the next page loads; the IDLE check keeps further scroll events from starting
            // another load while the section is not idle.
            if (((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
                    && ArticlesManager.SectionStatus.IDLE == ArticlesManager.getStatus(getSection(mPositionChildSection))) {

                // The load-more row is shown before the request; onTemplateDisplayed hides it when
                // the next page arrives.
                mAdapter.showLoadMore();
                // The next page follows the latest downloaded one; for example, if page 2 is the
                // latest, page 3 is requested for the selected child.
                int pageNumberToLoad = ArticlesManager.getLatestDownloadedPage(getSection(mPositionChildSection)) + 1;
                loadArticles(mPositionChildSection, pageNumberToLoad, false);
            }
        }
    }

}
