/*
 * Shows the kiosk of newspaper issues grouped by edition, with the favorite edition's first issue
 * as the main view and its older issues in the list below it. A cached load runs first, and when
 * it finishes while the device is online it chains one network load; both go through loader id 1,
 * so each request replaces the previous one. The editions dialog posts the chosen list position
 * back through IOnEditionSelected, which stores the edition id as the favorite and repopulates the
 * view. A user-info broadcast clears the list and triggers a fresh network load.
 */
package com.telritec.mobile.news.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.helper.DrawableHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.util.AlertDialogUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.NewspaperIdLabel;
import com.telritec.mobile.news.entity.enums.StoreSource;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AbstractStoreFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.helper.UniversalAppHelper;
import com.telritec.mobile.news.interfaces.IOnEditionSelected;
import com.telritec.mobile.news.interfaces.fragment.IEditionsDialogFragment;
import com.telritec.mobile.news.loader.async.NewspapersLoaderAsync;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.manager.ThemeManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KioskActivity extends AbstractStoreActivity implements IOnEditionSelected, IEditionsDialogFragment {

    public static String TAG = KioskActivity.class.getSimpleName();
    public static final String FRAGMENT__EDITIONS = "fragment.editions";

    private List<NewspaperIdLabel> mEditionsIdsLabels;
    private MenuItem mMenuItemEditions;
    /**
     * The adapter exists only after a first non-empty load, so the clearing step is skipped before
     * then, but a network reload is requested either way; clearing first keeps items fetched for
     * the previous user state from showing while the new list loads.
     */
    private BroadcastReceiver mUserInfoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Empty the list to avoid the display of paywalled item
            // Display Loading view waiting the new list
            if (mStoreAdapter != null && mViewLoadingActivity != null) {
                mStoreAdapter.setItems(null);
                mViewLoadingActivity.setVisibility(View.VISIBLE);
                refreshView();
            }
            getNewspapersFromNetwork();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, true, false);
        displayActionBarDrawerToggleIcon();

        // The header is added here, before populate() calls setAdapter, because older ListView
        // versions reject addHeaderView once an adapter is set.
        mListView.addHeaderView(mViewHeader);

        // The editions known so far, for an editions dialog that a rotation brings back before the
        // loader delivers
        mEditionsIdsLabels = NewspapersManager.getEditions();

        // Set custom text for empty view
        mTextViewEmpty.setText(getString(R.string.kioskActivity_no_result));

        // Load the newspapers from the cache first
        getNewspapersFromCache();

        // Register the userInfoReceiver to detect that the user is updated
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserInfoBroadcastReceiver, new IntentFilter("broadcast.user_info"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Runs on every onStart, so each return to the screen is reported as a new view.
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_journal), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_journal));
        AnalyticsManager.trackGemiusPage(this, getString(R.string.conf_analytics_gemius_track_pdf));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the userInfoReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserInfoBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kiosk, menu);

        MenuItem menuItemNews = menu.findItem(R.id.actionNews);
        // The news shortcut is tinted with the toolbar item color before it is shown, and it stays
        // hidden when the app config turns it off.
        if (AppManager.isMenuKioskNewsDisplayed(this)) {

            Drawable newsDrawable = APIUpgradeHelper.getDrawable(this, R.drawable.ic_menu_toolbar_news);
            DrawableHelper.tintMenuItemIcon(newsDrawable, ThemeManager.getToolbarMenuItemBackgroundColor(this), menuItemNews);
            menuItemNews.setVisible(true);
        } else {
            menuItemNews.setVisible(false);
        }

        mMenuItemEditions = menu.findItem(R.id.actionEditions);
        // The editions action only makes sense with a real choice, so it needs a built store and
        // at least two editions; onLoadFinished can later make it visible if the menu already
        // exists, but nothing there hides it again.
        if (mIsStoreCreated && mEditionsIdsLabels != null && mEditionsIdsLabels.size() > 1) {
            mMenuItemEditions.setVisible(true);
        } else {
            mMenuItemEditions.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Menu Home button
        if (id == android.R.id.home) {
            return menuHome();

        }

        // Editions button
        if (id == R.id.actionEditions) {
            return menuEditions();
        }

        // News button
        if (id == R.id.actionNews) {
            return menuNews();
        }

        return false;
    }

    private boolean menuEditions() {
        FragmentManager manager = getSupportFragmentManager();
        EditionsDialogFragment dialogFragment = new EditionsDialogFragment();
        Bundle bundle = new Bundle();
        // indexOf returns -1 when no entry matches the stored favorite, and the dialog then opens
        // with no item checked; this method is reachable only while the menu item is visible,
        // which implies the list is non-null.
        int currentEditionId = this.mEditionsIdsLabels.indexOf(new NewspaperIdLabel(PreferencesManager.getPrefsReaderFavoriteEditionId(this)));
        bundle.putInt(EditionsDialogFragment.ARG__EDITION_POSITION, currentEditionId);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(manager, FRAGMENT__EDITIONS);

        return true;
    }

    private boolean menuNews() {
        UniversalAppHelper.displayNewsActivity(this);

        return true;
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.KIOSK;
    }

    @Override
    public StoreSource getStoreSource() {
        return StoreSource.KIOSK;
    }

    @Override
    void refreshView() {
        refreshMainNewspaperView();

        // Notify the adapter to refresh
        if (mStoreAdapter != null) {
            mStoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    void refreshData() {
        getNewspapersFromNetwork();
    }

    @Override
    public void onEditionSelected(int editionId) {
        // editionId is a position in the dialog's list, which is built from this same
        // mEditionsIdsLabels, so the position maps back to the right entry as long as the list has
        // not been replaced while the dialog was open.
        String id = this.mEditionsIdsLabels.get(editionId).getId();
        PreferencesManager.setPrefsReaderFavoriteEditionId(this, id);
        populate(id);
    }

    @Override
    public List<NewspaperIdLabel> getListNewspaperIdLabel() {
        return mEditionsIdsLabels;
    }

    private void getNewspapersFromCache() {
        // Using restartLoader with the shared id 1 drops any running load, so a cache load and a
        // network load never deliver to two callbacks at once.
        getSupportLoaderManager().restartLoader(1, null, new NewspapersLoaderCallback(true));
    }

    private void getNewspapersFromNetwork() {
        getSupportLoaderManager().restartLoader(1, null, new NewspapersLoaderCallback(false));
    }

    private void populate(String editionId) {
        // The issues are split so that index 0 becomes mNewspaperDaily, the main view, and the
        // rest fill the list; for example, 5 issues give 1 main view and 4 list rows. The sublist
        // is taken from a copy, so the adapter never holds a view onto the manager's list. With no
        // issues, the previous display is left unchanged.
        mNewspapers = NewspapersManager.getNewspapersForEditionId(editionId);
        if (mNewspapers.size() > 0) {
            List<REPNewspaper> copy = new ArrayList<>(mNewspapers);
            mNewspaperDaily = copy.get(0);
            createMainNewspaperView();
            mStoreAdapter.setItems(copy.subList(1, copy.size()));
            mListView.setAdapter(mStoreAdapter);
        }
    }

    /**
     * The constructor has UI side effects, so a new instance is created for each request, and its
     * mIsFromCache flag decides both which source the loader reads and whether a follow-up network
     * load is chained.
     */
    private class NewspapersLoaderCallback implements LoaderManager.LoaderCallbacks<Map<String, List<REPNewspaper>>> {

        private boolean mIsFromCache;

        NewspapersLoaderCallback(boolean isFromCache) {
            this.mIsFromCache = isFromCache;
            // Can display the progress part in toolbar
            if (!isFromCache || NewspapersManager.needToForceRefreshCache(getActivity())) {
                showToolbarProgressBar(true);
            }

            // Display progress bar if the adapter is still null or no data to be displayed
            if (mStoreAdapter == null || mStoreAdapter.mItems == null) {
                mViewLoadingActivity.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Loader<Map<String, List<REPNewspaper>>> onCreateLoader(int id, Bundle bundle) {
            return new NewspapersLoaderAsync(getActivity(), mIsFromCache);
        }

        @Override
        public void onLoadFinished(Loader<Map<String, List<REPNewspaper>>> loader, Map<String, List<REPNewspaper>> newspapersByEditions) {
            // Every loading indicator is reset first, whatever the result, so neither the swipe
            // spinner nor the toolbar progress stays on after an empty or failed load.
            mViewHeader.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);
            mViewLoadingActivity.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mListView.setVisibility(View.VISIBLE);
            showToolbarProgressBar(false);

            // Display the newspapers if we have at least one, otherwise display error message
            if (!newspapersByEditions.isEmpty()) {
                // A new adapter is built on each non-empty load, and populate() attaches it to the
                // list.
                mStoreAdapter = new StoreAdapter();
                if (AbstractStoreFactory.getInstance().hasListItemLineBackground()) {
                    mStoreAdapter.setLineBackground(R.drawable.shelf);
                }
                // Editions are re-read here because the loaded data can change them, and the
                // edition dialog reads this field through getListNewspaperIdLabel().
                mEditionsIdsLabels = NewspapersManager.getEditions();
                if (mEditionsIdsLabels != null && mEditionsIdsLabels.size() > 1 && mMenuItemEditions != null) {
                    mMenuItemEditions.setVisible(true);
                }
                populate(PreferencesManager.getPrefsReaderFavoriteEditionId(getActivity()));
                mIsStoreCreated = true;
            } else {
                mViewHeader.setVisibility(View.GONE);
                mViewLoadingActivity.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
            }

            // If from cache and online ask a network
            if (AppHelper.isNetworkConnection(getActivity()) && mIsFromCache) {
                getSupportLoaderManager().restartLoader(1, null, new NewspapersLoaderCallback(false));
            }
        }

        @Override
        public void onLoaderReset(Loader<Map<String, List<REPNewspaper>>> loader) {

        }
    }

    /**
     * The dialog is static so the framework can recreate it after rotation. It gets the edition
     * list and the selection callback from the host activity in onAttach, which runs before
     * onCreateDialog, so the host must implement both interfaces.
     */
    public static class EditionsDialogFragment extends DialogFragment {
        protected static final String ARG__EDITION_POSITION = "arg.edition_position";

        private IOnEditionSelected mOnEditionSelectedListener;
        private IEditionsDialogFragment mIEditionsDialogFragment;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The saved position may be -1, in which case no item starts checked.
            int position = getArguments().getInt(ARG__EDITION_POSITION);
            AlertDialog.Builder alertDialog = AlertDialogUtils.getCustomThemeAlertDialogBuilder(getActivity());

            // Define title
            alertDialog.setTitle(getString(R.string.kioskActivity_choose_edition));

            // Define the items and init the selected at the given position
            alertDialog.setSingleChoiceItems(NewspaperIdLabel.toArray(mIEditionsDialogFragment.getListNewspaperIdLabel()), position, null);

            // Cancel button clicked
            alertDialog.setNegativeButton(getString(R.string.cancel), null);

            // Ok button clicked
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Callback, unless no edition is checked
                    int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    // INVALID_POSITION comes back when the dialog opened with position -1 and the
                    // user pressed OK without picking an edition.
                    if (checkedPosition != ListView.INVALID_POSITION) {
                        mOnEditionSelectedListener.onEditionSelected(checkedPosition);
                    }
                }
            });

            return alertDialog.create();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // If the cast fails, the exception is reported and the listener fields stay null.
            try {
                // Instantiate the IOnEditionSelected so we can send events to the host
                this.mIEditionsDialogFragment = (IEditionsDialogFragment) context;
                this.mOnEditionSelectedListener = (IOnEditionSelected) context;

            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, report it
                ExceptionHelper.handleException(KioskActivity.TAG, e, true);
            }
        }
    }

}
