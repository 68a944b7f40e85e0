/*
 * Lists the newspapers stored in the local purchases table and lets the user open, refresh or
 * delete them, using the store list screen inherited from AbstractStoreActivity. onCreate sets up
 * the adapter, the toolbar and the empty-list text. Every onStart sends analytics and restarts a
 * background loader that reads the database. The loader callback either fills the adapter and puts
 * the item count in the title, or shows the empty text. Deletions and refreshes work on the shared
 * mNewspapers list, and a successful newspaper workflow opens ReaderActivity with the newspaper
 * id.
 */
package com.telritec.mobile.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.enums.StoreSource;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AbstractStoreFactory;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.manager.replica.DBNewspapersManager;

import java.util.List;

public class PurchasesActivity extends AbstractStoreActivity {

    public static String TAG = PurchasesActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited layout may lack these views, so they are hidden only when both are found.
        View linearLayoutNewspaperDaily = findViewById(R.id.linearLayout_newspaper_daily);
        View imageViewShelf = findViewById(R.id.imageView_shelf);

        // The adapter starts empty; the loader callback fills it once the database read finishes.
        mStoreAdapter = new AbstractStoreActivity.StoreAdapter();

        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_purchasesActivity_temp));

        displayActionBarDrawerToggleIcon();

        //set the empty list text
        mTextViewEmpty.setText(getString(R.string.purchasesActivity_no_result));

        if (linearLayoutNewspaperDaily != null && imageViewShelf != null) {
            linearLayoutNewspaperDaily.setVisibility(View.GONE);
            imageViewShelf.setVisibility(View.GONE);
        }

        // A shelf drawable is used as each row's background only when the store factory asks for
        // list item line backgrounds.
        if (AbstractStoreFactory.getInstance().hasListItemLineBackground()) {
            mStoreAdapter.setLineBackground(R.drawable.shelf);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_journalAchats), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_journalAchats));

        // restartLoader, not initLoader, so each start drops the previous result and reads the
        // database again. Purchases that changed while the screen was hidden therefore show up.
        // Loader id 1 is also used by refreshData.
        getSupportLoaderManager().restartLoader(1, null, new NewspapersPurchasedLoaderCallback());
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.PURCHASES;
    }

    public static class NewspapersPurchasedLoaderAsync extends AbstractAsyncTaskLoader<List<REPNewspaper>> {

        NewspapersPurchasedLoaderAsync(Context context) {
            super(context);
        }

        @Override
        public List<REPNewspaper> loadInBackground() {
            // Runs off the main thread and reads every entry of the purchases table through
            // DBNewspapersManager.
            return DBNewspapersManager.getAll(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS);
        }
    }

    private class NewspapersPurchasedLoaderCallback implements LoaderManager.LoaderCallbacks<List<REPNewspaper>> {

        @Override
        public Loader<List<REPNewspaper>> onCreateLoader(int id, Bundle args) {
            return new NewspapersPurchasedLoaderAsync(PurchasesActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<List<REPNewspaper>> loader, List<REPNewspaper> newspapers) {
            // The swipe spinner is stopped on both outcomes, so a pull-to-refresh never stays
            // spinning.
            mSwipeRefreshLayout.setRefreshing(false);
            if (newspapers != null && newspapers.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mViewLoadingActivity.setVisibility(View.GONE);

                // Kept in mNewspapers because refreshView and onNewspaperDeleted work on this same
                // list instance.
                mNewspapers = newspapers;
                mStoreAdapter.setItems(newspapers);
                mStoreAdapter.checkAreDifferentEditions();
                mListView.setAdapter(mStoreAdapter);
                // The count is put into the formatted title; with three purchases, size() gives 3
                // for the format argument.
                ToolbarHelper.setUniversalToolbarTheme(getActivity(), getSupportActionBar(), mToolbar, false, true, String.format(getString(R.string.activityTitle_purchasesActivity), mNewspapers.size()));
            } else {
                // A null result and an empty list both end here and show the empty-list text.
                mViewLoadingActivity.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<REPNewspaper>> loader) {

        }
    }

    @Override
    public StoreSource getStoreSource() {
        return StoreSource.PURCHASES;
    }

    @Override
    void refreshView() {
        // Checks the database count rather than the in-memory list; once no purchases remain, or
        // the adapter does not exist yet, the activity closes itself.
        if (DBNewspapersManager.count(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS) > 0 && mStoreAdapter != null) {
            mStoreAdapter.setItems(mNewspapers);
            mStoreAdapter.checkAreDifferentEditions();
            mStoreAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    @Override
    void refreshData() {
        getSupportLoaderManager().restartLoader(1, null, new NewspapersPurchasedLoaderCallback());
    }

    @Override
    protected void onNewspaperDeleted(REPNewspaper newspaper) {
        // The entry is removed from the shared list. When none are left, the title shows 0 and
        // delete mode is turned off. Otherwise the current delete mode is applied again.
        mNewspapers.remove(newspaper);
        if (mNewspapers == null || mNewspapers.size() == 0) {
            ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, String.format(mLocale, getString(R.string.activityTitle_purchasesActivity), 0));
            enableDeleteMode(false);
        } else {
            // keep the current delete mode
            enableDeleteMode(mIsDeleteModeEnabled);
        }
        refreshView();
    }

    @Override
    public void onNewspaperWorkflowSuccess(REPNewspaper newspaper, int workflowStatus) {
        // Only the id is passed; ReaderActivity looks the newspaper up again from that id.
        Intent readerIntent = new Intent(this, ReaderActivity.class);
        Bundle readerExtras = new Bundle();
        readerExtras.putString(ReaderActivity.EXTRA__NEWSPAPER_ID, newspaper.getId());
        readerIntent.putExtras(readerExtras);
        startActivity(readerIntent);

    }
}
