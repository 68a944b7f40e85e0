/*
 * Base fragment for a news section screen: it builds its view through a fixed sequence of subclass
 * hooks, loads pages of articles for the section or one of its children, and switches each
 * section's content, loading and empty views. Articles come either straight from the cache or from
 * a LoaderManager loader that fetches through ArticlesManager, and both paths end in
 * onGetArticles, which can chain a network reload of a stale cached page 0. Ads and analytics
 * start only once the fragment has been displayed and page 0 has articles, whichever happens last,
 * and ads begin after a timer delay on the UI thread. Two local broadcasts, registered while the
 * fragment is attached, refresh the daily newspaper view.
 */
package com.telritec.mobile.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.fragment.AbstractVisibilityFragment;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.HomeActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.NuggAdManager;
import com.telritec.mobile.news.manager.ThemeManager;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The lint suppression covers the Integer-keyed HashMaps below, which lint would otherwise flag in
 * favour of SparseArray.
 */
@SuppressLint("UseSparseArrays")
public abstract class AbstractSectionFragment extends AbstractVisibilityFragment
{
    /**
     * Argument keys read in onCreate; the section argument is required, because onCreate reads its
     * color right away.
     */
    protected static final String ARG__SECTION = "arg.section";
    protected static final String ARG__POSITION = "arg.position";

    /* ******************************************************* */
    /* ATTRIBUTES */
    /* ******************************************************* */
    public static String TAG = AbstractSectionFragment.class.getSimpleName();

    /**
     * Set only when the host is a HomeActivity; otherwise it stays null and onFragmentDisplayed
     * skips notifying the host.
     */
    protected HomeActivity mHomeActivity;

    /**
     * When this section has children, every section position used in the class indexes those
     * children (see getSection).
     */
    protected DPISection mMainSection;
    protected int mMainSectionPosition;
    protected int mMainSectionColor;

    /**
     * Per-section views keyed by section position, or by 0 alone in shared-view mode; the loading
     * and no-content maps are read without a presence check, so every position that is displayed
     * must have an entry in them.
     */
    protected HashMap<Integer, View> mViewsArticlesContainer = new HashMap<Integer, View>();
    protected HashMap<Integer, View> mViewsArticlesLoading = new HashMap<Integer, View>();
    protected HashMap<Integer, View> mViewsArticlesNoContent = new HashMap<Integer, View>();
    /**
     * Swipe layouts keyed the same way; the loops over this map look up keys 0 to size-1 and skip
     * null values.
     */
    protected HashMap<Integer, SwipeRefreshLayout> mSwipeRefreshLayouts = new HashMap<Integer, SwipeRefreshLayout>();

    protected View mMainView;
    /**
     * Ad targeting context; it stays "/" until page 0 arrives with articles, then takes that
     * section's unescaped context string.
     */
    protected String mWallyTagsContext = "/";
    /**
     * Holds the latest delayed ad-load timer so that setMenuVisibility can cancel it.
     */
    private Timer mTimerAdvertising;
    /**
     * Becomes true on the first non-empty page 0 result and is never reset; it decides whether
     * onFragmentDisplayed loads ads at once or defers them.
     */
    private boolean mIsArticlesLoaded = false;
    /**
     * Records a request for ads and view tracking that came before there was data; onGetArticles
     * carries it out and clears it once page 0 has articles, and swipe refresh also sets it so a
     * successful refresh repeats both.
     */
    private boolean mHasAskedToLaunchAd = false;

    /**
     * When true, one set of views serves every child section: the view maps are addressed at key 0
     * while article loads use getChildSectionPosition() to pick the child.
     */
    protected boolean mIsTheViewSameForAllArticles = false;

    /* ******************************************************* */
    /* UI LIFE CYCLE */
    /* ******************************************************* */

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Registered here and unregistered in onDetach, so both broadcasts reach the fragment only
        // while it is attached; both receiver fields are assigned at construction and are
        // therefore non-null here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAuthenticationBroadcastReceiver, new IntentFilter("broadcast.user_info"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewspapersUpdatedBroadcastReceiver, new IntentFilter("broadcast.newspapers_updated"));

        if (context instanceof HomeActivity)
        {
            mHomeActivity = (HomeActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mMainSection = getArguments().getParcelable(ARG__SECTION);
        mMainSectionPosition = getArguments().getInt(ARG__POSITION);
        // mMainSection must be non-null here, so the section argument must be present.
        mMainSectionColor = ThemeManager.getToolbarBackgroundColor(getActivity(), mMainSection.getColor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The hooks run in this fixed order; mSwipeRefreshLayouts must be filled by the time
        // loadView returns, because the loop below wires the layouts immediately afterwards.
        onPrepare();
        inflateMainView(inflater, container);
        initRequiredViews();
        initTemplateViews(inflater, container, savedInstanceState);
        configureTemplateView();

        loadView();

        // ======================
        // Swipe to refresh
        // ======================
        for (int i = 0; i < mSwipeRefreshLayouts.size(); i++)
        {
            // Each non-null layout gets a listener bound to its own key, e.g. pulling the layout
            // stored under 2 reloads page 0 of section position 2.
            if (mSwipeRefreshLayouts.get(i) != null)
            {
                mSwipeRefreshLayouts.get(i).setOnRefreshListener(new SectionRefreshListener(getActivity(), i));
                mSwipeRefreshLayouts.get(i).setColorSchemeColors(ThemeManager.getSwipeRefreshLayoutColor(getActivity(), mMainSection.getColor()));
            }
        }

        // =====================
        // End
        // =====================
        return mMainView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Template ad lifecycle calls are forwarded only while the advertising feature is enabled.
        if (AppManager.isFeatureAdvertisingEnabled(getActivity()))
        {
            onResumeTemplateAds();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (AppManager.isFeatureAdvertisingEnabled(getActivity()))
        {
            onPauseTemplateAds();
        }
    }

    @Override
    public void onDestroy()
    {
        // Template ads are torn down before the base class destroys the fragment.
        if (AppManager.isFeatureAdvertisingEnabled(getActivity()))
        {
            onDestroyTemplateAds();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAuthenticationBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewspapersUpdatedBroadcastReceiver);
    }

    /* ******************************************************* */
    /* INIT */
    /* ******************************************************* */
    @Override
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);
        // A page that is no longer visible drops its pending delayed ad load; the timer stays null
        // until loadAd first runs.
        if (!visible)
        {
            if (mTimerAdvertising != null)
            {
                mTimerAdvertising.cancel();
            }
        }
    }

    @Override
    public void onFragmentDisplayed()
    {
        // The host is told which section is current: the chosen child in shared-view mode,
        // otherwise getSection(0).
        if (mHomeActivity != null)
        {
            mHomeActivity.sectionDisplayed(getCurrentSection());
        }

        // ======================
        // MISC
        // ======================
        if (!mIsArticlesLoaded)
        {
            // With no data yet, the request is only remembered; onGetArticles carries it out when
            // page 0 arrives with articles.
            mHasAskedToLaunchAd = true;
        }
        else
        {
            // Data is already present, so ads and view tracking start at once using the stored ads
            // context.
            loadAd();
            trackView(mWallyTagsContext);
        }
    }

    /* ******************************************************* */
    /* ARTICLE MANAGEMENT */
    /* ******************************************************* */
    protected void loadArticles(int sectionPosition, final int page, boolean isFromCache)
    {
        // =============================
        // Individual Section
        // =============================
        if (mIsTheViewSameForAllArticles)
        {
            // In shared-view mode the caller's position is replaced by the selected child's index,
            // so getSection fetches that child.
            sectionPosition = getChildSectionPosition();
        }

        // =============================
        // Swipe to refresh
        // =============================
        enableSwipeToRefreshView(false);

        // =============================
        // From cache
        // =============================
        if (isFromCache)
        {
            // The cache read runs directly on the calling thread and passes isFromCache true,
            // which lets onGetArticles chain a network load of page 0 when the section needs an
            // update.
            onGetArticles(ArticlesManager.getArticles(getActivity(), getSection(sectionPosition), page, true), sectionPosition, page, true);
        }
        // =============================
        // From local or network
        // =============================
        else
        {
            // Loader id built from the section label and the page
            int loaderId = Math.abs(getSection(sectionPosition).getLabel().hashCode() + page);
            // restartLoader replaces any loader with the same id. Two requests for the same
            // section and page get the same id, so the second replaces the first.
            getLoaderManager().restartLoader(loaderId, null, new ArticlesLoaderCallback(getActivity(), sectionPosition, page, false));
        }
    }

    /**
     * In the case of a parent section, this will return the Nth children otherwise itself.
     */
    protected DPISection getSection(int position)
    {
        // The position is ignored when the section has no children; with children it must lie
        // between 0 and size-1, e.g. position 1 of three children returns the second child.
        return (mMainSection.getChildren() != null && mMainSection.getChildren().size() > 0) ? mMainSection.getChildren().get(position) : mMainSection;
    }

    public DPISection getCurrentSection()
    {
        // Outside shared-view mode the first child is reported, or the main section itself when it
        // has no children.
        return this.mIsTheViewSameForAllArticles ? getSection(getChildSectionPosition()) : getSection(0);
    }

    /**
     * Bridges LoaderManager to onGetArticles; only loadArticles builds it, and always with
     * isFromCache false, so network results never re-enter the stale-cache reload at the end of
     * onGetArticles.
     */
    private class ArticlesLoaderCallback implements LoaderManager.LoaderCallbacks<ArrayList<DPIArticle>>
    {
        private Activity mActivity;
        private int mSectionPosition;
        private int mPage;
        private boolean mIsFromCache;

        ArticlesLoaderCallback(Activity activity, int numSection, int page, boolean isFromCache)
        {
            mActivity = activity;
            mSectionPosition = numSection;
            mPage = page;
            mIsFromCache = isFromCache;
        }

        @Override
        public Loader<ArrayList<DPIArticle>> onCreateLoader(int loaderId, Bundle bundle)
        {
            // The section is marked DOWNLOADING when the loader is created and set back to IDLE
            // only after onGetArticles has handled the result.
            ArticlesManager.updateStatus(mActivity, getSection(mSectionPosition), ArticlesManager.SectionStatus.DOWNLOADING);
            return new ArticlesLoaderAsync(mActivity, getSection(mSectionPosition), mPage);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<DPIArticle>> loader, ArrayList<DPIArticle> articles)
        {
            onGetArticles(articles, mSectionPosition, mPage, mIsFromCache);
            ArticlesManager.updateStatus(mActivity, getSection(mSectionPosition), ArticlesManager.SectionStatus.IDLE);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<DPIArticle>> loader)
        {
        }
    }

    /**
     * Network half of the load: loadInBackground fetches through ArticlesManager.getArticles with
     * the cache flag false, and the list returns through ArticlesLoaderCallback.onLoadFinished.
     */
    public static class ArticlesLoaderAsync extends AbstractAsyncTaskLoader<ArrayList<DPIArticle>>
    {
        private Activity mActivity;
        private DPISection mSection;
        private int mPage;

        ArticlesLoaderAsync(Activity activity, DPISection section, int page)
        {
            super(activity);
            mActivity = activity;
            mSection = section;
            mPage = page;
        }

        @Override
        public ArrayList<DPIArticle> loadInBackground()
        {
            return ArticlesManager.getArticles(mActivity, mSection, mPage, false);
        }

    }

    /**
     * Listener for one swipe layout, bound to the section position under which that layout is
     * stored.
     */
    private class SectionRefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        private Context mContext;
        private int mSectionPosition;

        SectionRefreshListener(Context context, int indexSection)
        {
            this.mContext = context;
            this.mSectionPosition = indexSection;
        }

        @Override
        public void onRefresh()
        {
            // Only a connected device reloads, and it fetches page 0 from the network, bypassing
            // the cache.
            if (AppHelper.isNetworkConnection(getActivity()))
            {
                // Setting the flag makes a refreshed page 0 with articles launch ads and view
                // tracking again.
                mHasAskedToLaunchAd = true;
                loadArticles(mSectionPosition, 0, false);
            }
            else
            {
                // Offline, no load will reach onGetArticles, so the user gets a message and the
                // spinner is stopped here; the duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(mContext, mContext.getString(R.string.toast__network__no_connection), 1).show();
                hideSwipeToRefreshView(mSectionPosition);
            }
        }
    }

    /* ******************************************************* */
    /* VIEWS MANAGEMENT */
    /* ******************************************************* */
    abstract int getCountAdapterItems(int sectionPosition);

    /**
     * The container map may be empty and is then skipped, but the no-content and loading maps must
     * hold the key; shared-view mode always uses key 0.
     */
    public void displayLoadingView(int sectionPosition)
    {
        // =====================
        // Individual Section
        // =====================
        if (mIsTheViewSameForAllArticles)
        {
            sectionPosition = 0;
        }

        if (!mViewsArticlesContainer.isEmpty())
        {
            mViewsArticlesContainer.get(sectionPosition).setVisibility(View.GONE);
        }
        mViewsArticlesNoContent.get(sectionPosition).setVisibility(View.GONE);
        mViewsArticlesLoading.get(sectionPosition).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other display methods, this one reads the container map without an emptiness
     * check, so a container entry must exist for the key.
     */
    public void displayNoArticlesView(int sectionPosition)
    {
        // =====================
        // Individual Section
        // =====================
        if (mIsTheViewSameForAllArticles)
        {
            sectionPosition = 0;
        }

        mViewsArticlesContainer.get(sectionPosition).setVisibility(View.GONE);
        mViewsArticlesLoading.get(sectionPosition).setVisibility(View.GONE);
        mViewsArticlesNoContent.get(sectionPosition).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the articles and hides the loading and empty views; onGetArticles calls it when page 0
     * has data.
     */
    public void displayArticlesView(int sectionPosition)
    {
        // ============================
        // Individual Section
        // ============================
        if (mIsTheViewSameForAllArticles)
        {
            sectionPosition = 0;
        }

        // ============================
        // Display
        // ============================
        if (!mViewsArticlesContainer.isEmpty())
        {
            mViewsArticlesContainer.get(sectionPosition).setVisibility(View.VISIBLE);
        }
        mViewsArticlesLoading.get(sectionPosition).setVisibility(View.GONE);
        mViewsArticlesNoContent.get(sectionPosition).setVisibility(View.GONE);
    }

    /**
     * Stops the refresh spinner; shared-view mode always targets key 0, whatever child position is
     * passed.
     */
    private void hideSwipeToRefreshView(int sectionPosition)
    {
        // ============================
        // From News Home
        // ============================
        if (mIsTheViewSameForAllArticles)
        {
            // It's 0 because it's the parent
            mSwipeRefreshLayouts.get(0).setRefreshing(false);
        }
        // ============================
        // From News Section
        // ============================
        else
        {
            mSwipeRefreshLayouts.get(sectionPosition).setRefreshing(false);
        }
    }

    /**
     * Disabled at the start of every load and re-enabled in onGetArticles, so a second pull cannot
     * start while a load is in progress.
     */
    private void enableSwipeToRefreshView(boolean enable)
    {
        for (int i = 0; i < mSwipeRefreshLayouts.size(); i++)
        {
            if (mSwipeRefreshLayouts.get(i) != null)
            {
                if (enable)
                {
                    mSwipeRefreshLayouts.get(i).setEnabled(true);
                }
                else
                {
                    mSwipeRefreshLayouts.get(i).setEnabled(false);
                }
            }
        }
    }

    /* ******************************************************* */
    /* PRIVATE METHODS */
    /* ******************************************************* */
    public String getWallyTagsContext()
    {
        return mWallyTagsContext;
    }

    /**
     * Sends one Google Analytics screen and one Gemius page hit; nothing is sent when mMainSection
     * is null.
     */
    private void trackView(String wallyTagsContext)
    {
        if (mMainSection != null)
        {
            // =================================
            // Google analytics
            // =================================
            String sectionLabel = mMainSection.getLabel().replace(" ", "_");
            // The screen name is built from the section label with spaces turned into underscores,
            // e.g. "Top News" gives "Top_News", and is sent with the login id, status and role
            // from CredentialsManager and the given context.
            AnalyticsManager.sendGAView(getActivity(), getString(R.string.analytics_screen_newsHome, sectionLabel), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), wallyTagsContext);

            // =================================
            // Gemius analytics
            // =================================
            AnalyticsManager.trackGemiusPage(getActivity(), String.format(AppManager.getLocale(), "%s/%s", getString(R.string.conf_analytics_gemius_track_homePage), wallyTagsContext));
        }
    }

    /**
     * Schedules the ad load on a daemon Timer after
     * DFPManager.getTimeToStartLoadingAdvertisingOnPager() milliseconds; the task then hops to the
     * UI thread, where fragment and view calls must run.
     */
    private void loadAd()
    {
        TimerTask mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Checked on the timer thread because the fragment may have been detached during
                // the delay; the context is captured before the work is posted.
                if (getActivity() != null)
                {
                    final Context context = getContext();
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // ========================
                            // APPLY ADS ONLY IF NEEDED
                            // ========================
                            if (AppManager.isFeatureAdvertisingEnabled(context))
                            {
                                // Checked again on the UI thread, because the fragment can leave
                                // its activity between posting and running.
                                if (isAdded() && !isDetached())
                                {
                                    String sectionLabel = mMainSection.getLabel() != null ? mMainSection.getLabel() : "Unknown";

                                    LogsManager.log(LogsManager.LogType.ADVERTISING, String
                                            .format(AppManager.getLocale(), "Load advertising on AbstractSectionFragment for \"%s\".", sectionLabel));

                                    // DFPManager is told about the page change first, then the
                                    // template's ads and an interstitial targeted with the current
                                    // ads context are loaded.
                                    DFPManager.onPageChanged();

                                    // ========================
                                    // LOAD TEMPLATE VIEWS
                                    // ========================
                                    startLoadingTemplateAds();

                                    // ========================
                                    // LOAD INTERSTITIAL
                                    // ========================
                                    DFPManager.loadAd(context, getLoaderManager(), DFPManager.AdType.INTERSTITIAL, DFPManager.AdPosition.INTERSTITIAL_INDEX, true, mWallyTagsContext);
                                }
                            }
                        }
                    });
                }
            }
        };
        // A daemon timer thread does not keep the process alive; schedule takes its delay in
        // milliseconds.
        mTimerAdvertising = new Timer(true);
        mTimerAdvertising.schedule(mTimerTask, DFPManager.getTimeToStartLoadingAdvertisingOnPager());
    }

    /* ******************************************************* */
    /* CALLBACK */
    /* ******************************************************* */
    private void onGetArticles(ArrayList<DPIArticle> articles, int sectionPosition, int page, boolean isFromCache)
    {
        // Every result, whether empty or not and from cache or network, stops the spinner and
        // re-enables pulling.
        hideSwipeToRefreshView(sectionPosition);
        enableSwipeToRefreshView(true);

        if (page == 0)
        {
            if (articles != null && articles.size() > 0)
            {
                // From now on onFragmentDisplayed starts ads at once instead of deferring them.
                mIsArticlesLoaded = true;

                // ========================
                // WALLY CONTEXT FOR THE ADS
                // ========================
                if (articles.get(0) != null)
                {
                    // The ads context comes from the section, not from the article; unescapeJava
                    // turns Java escape sequences into characters, e.g. a literal backslash-u00e9
                    // becomes é.
                    mWallyTagsContext = getSection(sectionPosition).getSectionContext();
                    mWallyTagsContext = StringEscapeUtils.unescapeJava(mWallyTagsContext);
                }

                // ========================
                // LOAD NUGG AD
                // ========================
                if (AppManager.isFeatureAdvertisingNuggAdEnabled(getActivity()))
                {
                    // The NuggAd prediction uses the context assigned just above, so it must come
                    // after that assignment.
                    NuggAdManager.retrievePrediction(getActivity(), getLoaderManager(), getWallyTagsContext(), "/", "index");
                }

                // ========================
                // DISPLAY
                // ========================
                displayArticlesView(sectionPosition);

                // ========================
                // INFORM THE TEMPLATE THAT WE GET THE DATA
                // ========================
                onTemplateDisplayed(articles, sectionPosition, page, isFromCache);

                // ========================
                // SEND THE AD ONLY IF ASKED
                // ========================
                if (mHasAskedToLaunchAd)
                {
                    // Cleared before loading, so a later page 0 result does not repeat the ads and
                    // tracking.
                    mHasAskedToLaunchAd = false;
                    loadAd();
                    trackView(mWallyTagsContext);
                }
            }
            else
            {
                // A displayed page with no data is tracked under the no-data screen name; the flag
                // stays set, so a later non-empty result still launches ads.
                if (mHasAskedToLaunchAd)
                {
                    // ========================
                    // GOOGLE ANALYTICS
                    // ========================
                    trackView(getString(R.string.analytics_screen_newsNoData));
                }

                // ============================================
                // Display the loading view
                // ============================================
                if (AppHelper.isNetworkConnection(getActivity()) && isFromCache)
                {
                    // An empty cache while online keeps the loading view, since the network reload
                    // below may still fill it.
                    displayLoadingView(sectionPosition);
                }
                // ============================================
                // If no data, display the no content error view
                // ============================================
                else if (getCountAdapterItems(sectionPosition) == 0)
                {
                    // Offline or after a network result, the empty view appears only when the
                    // adapter holds nothing, so items already shown survive an empty refresh.
                    displayNoArticlesView(sectionPosition);
                }
            }
        }
        else
        {
            // Later pages only add to the list; null or empty pages are ignored and the views are
            // left unchanged.
            if (articles != null && articles.size() > 0)
            {
                onTemplateDisplayed(articles, sectionPosition, page, isFromCache);
            }
        }

        // ====================================================
        // Update with network data
        // ====================================================
        if (AppHelper.isNetworkConnection(getActivity()) && isFromCache && page == 0 && ArticlesManager.needToUpdate(getSection(sectionPosition)))
        {
            // Only page 0 results from the cache chain to a network load, and network results
            // carry isFromCache false, so this step cannot repeat itself.
            loadArticles(sectionPosition, 0, false);
        }
    }

    /* ******************************************************* */
    /* ABSTRACTS METHODS TO IMPLEMENT */
    /* ******************************************************* */
    /**
     * On the init code
     */
    abstract void onPrepare();

    /**
     * On creating
     */
    abstract void inflateMainView(LayoutInflater inflater, ViewGroup container);

    abstract void initRequiredViews();

    /**
     * Child of this view can put their initialisations
     */
    abstract void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Configures the template view once its views are initialised
     */
    abstract void configureTemplateView();

    /**
     * Ability to set up your view properly
     */
    abstract void loadView();

    /**
     * Called whenever either local broadcast arrives while the fragment is attached.
     */
    abstract void refreshDailyNewspaperView();

    /**
     * In the case of a parent of articles this need to return the clicked child
     */
    abstract int getChildSectionPosition();

    /**
     * Called once articles have been received
     */
    abstract void onTemplateDisplayed(ArrayList<DPIArticle> articles, int sectionPosition, int page, boolean isFromCache);

    /**
     * These four template ad hooks are called only while advertising is enabled: resume, pause and
     * destroy from the lifecycle, and start from the delayed task in loadAd.
     */
    abstract void onResumeTemplateAds();

    abstract void onPauseTemplateAds();

    abstract void startLoadingTemplateAds();

    abstract void onDestroyTemplateAds();

    /* ******************************************************* */
    /* OTHER CLASSES INTERNAL */
    /* ******************************************************* */
    protected class OnRefreshSectionAfterInternetBecomesAvailable implements View.OnClickListener
    {
        @Override
        public void onClick(View sectionView)
        {
            // The click reruns the subclass's loadView hook.
            loadView();
        }
    }

    /* ******************************************************* */
    /* BROADCASTS */
    /* ******************************************************* */
    private BroadcastReceiver mNewspapersUpdatedBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshDailyNewspaperView();
        }
    };

    private BroadcastReceiver mAuthenticationBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshDailyNewspaperView();
        }
    };
}
