/*
 * Lets the user turn push notification subscriptions on or off for each thematic list. onCreate
 * shows the loading child of a ViewFlipper and, with a network connection, starts ListsLoaderAsync
 * to fetch the lists from DataProvider. A non-empty result goes to Ad4ScreenManager, which reports
 * the user's subscriptions back through onGetSubscriptionsLists. Only then is the adapter built
 * and the list child shown. Each row's switch stores its new state in the list object and
 * subscribes or unsubscribes through Ad4ScreenManager. No network, or an empty result at either
 * step, shows the network child.
 */
package com.telritec.mobile.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.ViewFlipper;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.ThematicPushList;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.interfaces.manager.IAd4ScreenManager;
import com.telritec.mobile.news.manager.Ad4ScreenManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.webservice.DataProvider;

import java.util.ArrayList;
import java.util.List;

public class ThematicsPushsActivity extends AbstractBaseActivity implements IAd4ScreenManager {

    /* Debugging */
    public static String TAG = ThematicsPushsActivity.class.getSimpleName();

    /* ViewFlipper */
    private static final int VIEW_FLIPPER__LOADING = 0;
    /**
     * The flipper indices must match the order of the ViewFlipper's children in the layout: 0 is
     * loading, 1 is the list, 2 is the network message.
     */
    private static final int VIEW_FLIPPER__LIST = 1;
    /**
     * Shown both when there is no connection and when a step returns no lists.
     */
    private static final int VIEW_FLIPPER__NETWORK = 2;

    /* Loader */
    private static final int LOADER__LISTS = 1;

    /* Views */
    private ViewFlipper mViewFlipper;
    /**
     * Gets a new ListsAdapter each time subscriptions are reported.
     */
    private ListView mListView;

    /***********************************************************************************************
     * Lifecycle
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate layout for content view
        View view = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_thematics_pushs, false);
        // Index 0 makes the content the DrawerLayout's first child, its main content position.
        mDrawerLayout.addView(view, 0);

        // Main layout
        mListView = (ListView) findViewById(R.id.listView);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        // Set universal toolbar theme
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_thematicsNotifications));

        // Adapt actionbar view
        displayActionBarDrawerToggleIcon();

        // Default view
        mViewFlipper.setDisplayedChild(VIEW_FLIPPER__LOADING);
        // With no connection the loader is not started, and the network child replaces the loading
        // one at once.
        if (AppHelper.isNetworkConnection(this)) {
            // restartLoader drops any earlier load with this id, so each onCreate triggers a new
            // fetch.
            getSupportLoaderManager().restartLoader(LOADER__LISTS, null, new ListsLoaderCallback());
        } else {
            mViewFlipper.setDisplayedChild(VIEW_FLIPPER__NETWORK);
        }
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.THEMATICS_PUSHS;
    }

    /***********************************************************************************************
     * Adapter
     **********************************************************************************************/

    private class ListsAdapter extends BaseAdapter {

        /**
         * Starts as an empty list; setLists can replace it with null, which the count and item
         * methods treat as empty.
         */
        private List<ThematicPushList> mLists;

        ListsAdapter() {
            mLists = new ArrayList<>();
        }

        public void setLists(List<ThematicPushList> lists) {
            mLists = lists;
            // Notifies the list so rows are rebuilt from the new data.
            notifyDataSetChanged();
        }

        public List<ThematicPushList> getLists() {
            return mLists;
        }

        @Override
        public int getCount() {
            return mLists != null ? mLists.size() : 0;
        }

        @Override
        public ThematicPushList getItem(int pos) {
            return mLists != null ? mLists.get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            // The row id is the list object's hashCode; without a list it is 0.
            return mLists != null ? mLists.get(pos).hashCode() : 0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup viewGroup) {

            final ThematicPushList list = getItem(position);
            ViewHolder viewHolder;

            // Build the view
            if (convertView == null) {
                // Inflated against the parent for layout params but not attached, because the
                // ListView attaches rows itself.
                convertView = getLayoutInflater().inflate(R.layout.item_thematic_push_list, viewGroup, false);

                viewHolder = new ViewHolder();
                // The holder is stored in the tag, so a recycled row reuses its Switch without
                // another findViewById.
                convertView.setTag(viewHolder);

                viewHolder.switchList = (Switch) convertView.findViewById(R.id.switchList);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Fill the view
            // The listener is detached before setChecked. Otherwise a recycled row's previous
            // listener would fire and change another list's subscription.
            viewHolder.switchList.setOnCheckedChangeListener(null);
            viewHolder.switchList.setChecked(list.isSubscribed());
            // A list without a label gets no text and no listener, so toggling its switch does not
            // reach the model or Ad4Screen.
            if (TextUtils.isEmpty(list.getLabel())) {
                viewHolder.switchList.setText(null);
            } else {
                viewHolder.switchList.setText(APIUpgradeHelper.fromHtml(list.getLabel()));
                viewHolder.switchList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The model is updated first, so a row recycled later restores this state
                        // through setChecked(list.isSubscribed()).
                        list.setSubscribed(isChecked);
                        if (isChecked) {
                            Ad4ScreenManager.subscribeToThematicList(getActivity(), list.getId());
                        } else {
                            Ad4ScreenManager.unsubscribeToThematicList(getActivity(), list.getId());

                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * ViewHolder
         */
        private class ViewHolder {
            /**
             * The only view per row: its text is the list label and its checked state is the
             * subscription.
             */
            private Switch switchList;
        }
    }

    /***********************************************************************************************
     * Loader's callback
     **********************************************************************************************/

    public static class ListsLoaderAsync extends AbstractAsyncTaskLoader<List<ThematicPushList>> {

        /**
         * Built by ListsLoaderCallback with the activity as its context.
         */
        ListsLoaderAsync(Context context) {
            super(context);
        }

        @Override
        public List<ThematicPushList> loadInBackground() {
            // Runs in the loader's background thread; the returned list is passed to
            // onLoadFinished.
            return DataProvider.getThematicsPushs(getContext());
        }
    }

    /**
     * Thematic lists loader callback
     */
    private class ListsLoaderCallback implements LoaderManager.LoaderCallbacks<List<ThematicPushList>> {

        @Override
        public Loader<List<ThematicPushList>> onCreateLoader(int id, Bundle args) {
            return new ListsLoaderAsync(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<ThematicPushList>> loader, List<ThematicPushList> thematicPushLists) {
            // The lists are passed on with this activity as the callback, and the flipper stays on
            // loading until onGetSubscriptionsLists replies.
            if (thematicPushLists.size() > 0 ) {
                Ad4ScreenManager.getSubscriptionsThematicsLists(getActivity(), ThematicsPushsActivity.this, thematicPushLists);
            } else {
                mViewFlipper.setDisplayedChild(VIEW_FLIPPER__NETWORK);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ThematicPushList>> loader) {
        }
    }

    /***********************************************************************************************
     * IAd4ScreenManager implementation
     **********************************************************************************************/

    @Override
    public void onGetSubscriptionsLists(List<ThematicPushList> thematicPushLists) {
        // A null or empty reply shows the network child instead of an empty list.
        if (thematicPushLists != null && thematicPushLists.size() > 0) {
            ListsAdapter adapter = new ListsAdapter();
            adapter.setLists(thematicPushLists);
            mListView.setAdapter(adapter);

            // The list is shown only after the adapter holds the lists returned by Ad4Screen.
            mViewFlipper.setDisplayedChild(VIEW_FLIPPER__LIST);
        } else {
            mViewFlipper.setDisplayedChild(VIEW_FLIPPER__NETWORK);
        }
    }
}
