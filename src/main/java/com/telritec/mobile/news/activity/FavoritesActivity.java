/*
 * Shows the user's favorite articles. onResume restarts a loader, and its callback stores the
 * result and calls refresh. refresh switches between a loading view, an instructions text for an
 * empty list, and a recycler view fed by the adapter. On a tablet in landscape no adapter is
 * created; a non-empty result is instead handed to ArticlesNewsActivity and this activity
 * finishes. The loaded flag and article list are the state shared by the callback and refresh, and
 * onResume also calls refresh directly so a view is shown before the first result.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.adapter.ArticlesListAdapter;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.loader.async.FavoritesLoaderAsync;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the favorites article activity from article entity objects list. The view contains a
 * recycler view of articles decorated with dividers.
 */
@SuppressLint("InflateParams")
public class FavoritesActivity extends AbstractBaseActivity {

    public static String TAG = FavoritesActivity.class.getSimpleName();

    /**
     * Loader id given to restartLoader, so each resume replaces the previous load rather than
     * adding a second one.
     */
    private static final int LOADER__ARTICLES = 1;

    private View mViewLoadingActivity;

    private RecyclerView mRecyclerView;

    private TextView mTextViewInstructions;

    /**
     * Set only by onLoadFinished and never cleared, so after the first load refresh shows the last
     * received list instead of the loading view while a restarted loader runs.
     */
    private boolean mAreFavoritesLoaded;

    /**
     * Starts empty and is replaced by the loader's list; refresh uses its size to choose between
     * the instructions and the list.
     */
    private List<DPIArticle> mArticles = new ArrayList<>();

    private ArticlesListAdapter mArticlesAdapter;

    /**
     * Read from a boolean resource, so it follows the current resource configuration; together
     * with mIsTablet it marks the dual pane case.
     */
    private boolean mIsLandscape;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_favorites, false);
        // Index 0 puts the content first in the drawer layout, ahead of the navigation drawer
        // view.
        mDrawerLayout.addView(mainView, 0);

        mViewLoadingActivity = findViewById(R.id.progress_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mTextViewInstructions = (TextView) findViewById(R.id.textView);
        mIsLandscape = getResources().getBoolean(R.bool.is_landscape);

        // The adapter is only needed outside the tablet landscape (dual pane) layout
        if (!mIsLandscape || !mIsTablet) {
            // In the dual pane case mArticlesAdapter stays null, so each later use of it is
            // guarded by this same condition.
            mArticlesAdapter = new ArticlesListAdapter(this, getSupportLoaderManager(), ArticlesListAdapter.ArticlesListAdapterContext.FAVORITES, null, 0);
        }

        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_articlesFavoritesActivity));
        displayActionBarDrawerToggleIcon();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Match-parent size with weight 1 lets the list take the remaining space of its
        // LinearLayout parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mRecyclerView.setLayoutParams(lp);

        // Tells the RecyclerView that changes to its items do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        if (!mIsLandscape || !mIsTablet) {
            mRecyclerView.setAdapter(mArticlesAdapter);
        }

        mTextViewInstructions.setText(getString(R.string.favoritesActivity_instructions));
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_favoris), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_favoris));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // force the loader to re-query the content provider
        // will also use the callback to refresh the view
        getSupportLoaderManager().restartLoader(LOADER__ARTICLES, null, new FavoritesLoaderCallback(this));
        // refresh is needed in case mRecyclerView
        // has not been initialised by the LoadFinished callback
        refresh();
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.FAVORITES;
    }

    /**
     * Hides all three views, then shows one: the loading view until a result arrives, the
     * instructions for an empty list, or the list otherwise. Example: a load returning 0 articles
     * leaves only the instructions visible; with 3 articles on a phone the adapter receives them,
     * while on a landscape tablet this activity is replaced by the article view.
     */
    private void refresh() {
        mTextViewInstructions.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mViewLoadingActivity.setVisibility(View.GONE);
        if (!mAreFavoritesLoaded) {
            mViewLoadingActivity.setVisibility(View.VISIBLE);
        } else {
            if (mArticles.size() == 0) {
                mTextViewInstructions.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                if (mIsTablet && mIsLandscape) {
                    Intent intent = new Intent(this, ArticlesNewsActivity.class);
                    Bundle extras = new Bundle();
                    // The list is passed as a parcelable ArrayList, so the cast requires the
                    // loader's list to be an ArrayList.
                    extras.putParcelableArrayList("extra.articles", (ArrayList) mArticles);
                    extras.putString("extra.toolbar_title", getString(R.string.activityTitle_articlesFavoritesActivity));
                    // Position 0 opens the first favorite.
                    extras.putInt("extra.article_position", 0);
                    // The context travels as the FAVORITES constant's ordinal, so the receiver has
                    // to map the int back through the enum's declaration order.
                    extras.putInt("extra.articles_context", ArticlesNewsActivity.ArticlesNewsActivityContext.valueOf(ArticlesNewsActivity.ArticlesNewsActivityContext.FAVORITES.name()).ordinal());
                    intent.putExtras(extras);
                    startActivity(intent);
                    // Finishing takes the favorites screen off the back stack, so going back from
                    // the article view does not return here.
                    finish();
                } else {
                    mArticlesAdapter.setArticles(mArticles);
                }
            }
        }
    }

    /**
     * Creates a FavoritesLoaderAsync on request and writes its result into the activity's state
     * before calling refresh; reset does nothing, so the last list stays on screen.
     */
    private class FavoritesLoaderCallback implements LoaderManager.LoaderCallbacks<List<DPIArticle>> {

        private Context mContext;

        FavoritesLoaderCallback(Context context) {
            this.mContext = context;
        }

        @Override
        public Loader<List<DPIArticle>> onCreateLoader(int id, Bundle args) {
            return new FavoritesLoaderAsync(this.mContext);
        }

        @Override
        public void onLoadFinished(Loader<List<DPIArticle>> loader, List<DPIArticle> articles) {
            // The flag is set before refresh so the loading view gives way to the result.
            mAreFavoritesLoaded = true;
            mArticles = articles;
            refresh();
        }

        @Override
        public void onLoaderReset(Loader<List<DPIArticle>> loader) {
            /* NOP */
        }

    }

}
