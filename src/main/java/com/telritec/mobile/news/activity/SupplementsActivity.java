/*
 * Lists the supplements of one daily newspaper using the store layout inherited from
 * AbstractStoreActivity. onCreate takes the newspaper from the intent, fills the inherited adapter
 * and list with its supplements, builds the main newspaper header, and marks the store as created.
 * There is no loading phase, and pull-to-refresh is turned off. A local "broadcast.user_info"
 * broadcast closes the screen; the receiver is registered in onCreate and removed in onDestroy.
 * onStart reports a screen view to Google Analytics and Xiti each time the screen becomes visible.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.enums.StoreSource;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AbstractStoreFactory;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;

public class SupplementsActivity extends AbstractStoreActivity {

    /* Debugging */
    public static String TAG = SupplementsActivity.class.getSimpleName();

    /* Extras */
    public static final String EXTRA__NEWSPAPER = "extra.newspaper";

    /* BroadcastReceivers */
    private BroadcastReceiver mUserInfoBroadcastReceiver = new BroadcastReceiver() {
        // Any broadcast on the registered action finishes the screen; the intent's content is not
        // read.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /***********************************************************************************************
     * Lifecycle
     **********************************************************************************************/

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract arguments
        mNewspaperDaily = (REPNewspaper) getIntent().getExtras().getParcelable(EXTRA__NEWSPAPER);
        // The adapter is created before items or a background are set on it, and before it is
        // attached to the list.
        mStoreAdapter = new StoreAdapter();

        // Set universal toolbar title
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_supplementsActivity));

        // Set universal toolbar swipe
        mSwipeRefreshLayout.setEnabled(false);

        // Hide loading view, display list
        mViewLoadingActivity.setVisibility(View.GONE);
        // The data comes from the intent, so the loading view is hidden right away and the list is
        // shown.
        mListView.setVisibility(View.VISIBLE);

        // Proceed to the store installation
        if (AbstractStoreFactory.getInstance().hasListItemLineBackground()) {
            // The shelf background is applied only when the store factory asks for line
            // backgrounds.
            mStoreAdapter.setLineBackground(R.drawable.shelf);
        }
        mStoreAdapter.setItems(mNewspaperDaily.getSupplements());
        // The same supplements list feeds both the adapter and the inherited mNewspapers field.
        mNewspapers = mNewspaperDaily.getSupplements();

        // Set store view
        mListView.addHeaderView(mViewHeader);
        // The header is added before setAdapter, because on older Android versions ListView
        // accepts headers only before an adapter is set.
        mListView.setAdapter(mStoreAdapter);

        // Main newspaper view
        createMainNewspaperView();

        // Set only after the list, adapter and header are all in place.
        mIsStoreCreated = true;

        // BroadcastReceivers
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserInfoBroadcastReceiver, new IntentFilter("broadcast.user_info"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // GA & Xiti
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_supplements), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        // Both trackers get the same screen name string.
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_supplements));
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, this clears the inherited mIsSupplementsOpen flag and removes
        // the receiver registered in onCreate.
        super.onDestroy();

        // Global state
        mIsSupplementsOpen = false;

        // BroadcastReceivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserInfoBroadcastReceiver);
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        // The kiosk menu context is used for this screen.
        return MenuManager.MenuContext.KIOSK;
    }

    @Override
    public StoreSource getStoreSource() {
        return StoreSource.SUPPLEMENTS;
    }

    /***********************************************************************************************
     * Interfaces' methods
     **********************************************************************************************/

    /**
     * The store needs to be refreshed
     */
    @Override
    void refreshView() {
        // Redraws the main newspaper header, then the rows if the adapter exists.
        refreshMainNewspaperView();

        // Adapter
        if (mStoreAdapter != null) {
            mStoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter's data needs to be refreshed
     */
    @Override
    void refreshData() {
        // Only stops the refresh indicator; the supplements come from the intent, so there is
        // nothing to reload.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
