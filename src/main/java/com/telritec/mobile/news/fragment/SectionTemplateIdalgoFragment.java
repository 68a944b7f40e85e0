/*
 * Shows either match results or group rankings for a competition picked in a spinner, and switches
 * between the two with a row of tab-like buttons. configureTemplateView fills the spinner and
 * builds the buttons from string-array resources. Spinner picks and button clicks update
 * mSelectedCompetition or mSelectedSection, then call loadView, which shows the loading view and
 * restarts one of two loaders. Each loader fetches through DataProvider, and its callback stops
 * the swipe-refresh spinner and puts a new adapter into the single RecyclerView, or shows the
 * no-content view on a null result. mSelectedSection survives recreation through the
 * saved-instance bundle.
 */
package com.telritec.mobile.news.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.adapter.IdalgoRankingAdapter;
import com.telritec.mobile.news.adapter.IdalgoResultsAdapter;
import com.telritec.mobile.news.entity.IdalgoGroup;
import com.telritec.mobile.news.entity.IdalgoMatch;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.webservice.DataProvider;
import com.telritec.mobile.news.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SectionTemplateIdalgoFragment extends AbstractSectionFragment {


    /**
     * The two views use separate loader ids, so a results load and a rankings load can both be
     * pending at once; each callback checks mSelectedSection to drop data for the view that is no
     * longer shown.
     */
    private static final int LOADER__IDALGO_RESULTS = 20;
    private static final int LOADER__IDALGO_RANKINGS = 21;

    public static String TAG = SectionTemplateIdalgoFragment.class.getSimpleName();

    /**
     * The spinner item's text exactly as displayed, passed unchanged to DataProvider; stays null
     * until configureTemplateView reads the spinner's selection.
     */
    private String mSelectedCompetition;
    /**
     * Index of the selected button; startLoader and both callbacks only compare it with 0, so 0
     * means results and every other value means rankings.
     */
    private int mSelectedSection = 0;
    /**
     * Parallel to mIndicators and filled by createButton, which skips empty titles, so a list
     * index equals the button position only while no title is empty.
     */
    private List<Button> mButtons = new ArrayList<Button>();
    private List<View> mIndicators = new ArrayList<View>();
    private String[] mButtonsArray;

    private RecyclerView mRecyclerView;
    private LinearLayout mLinearLayoutButtons;
    private RecyclerView.LayoutManager mLayoutManager;
    private Spinner mSpinnerCompetition;
    private Button mButtonRefreshSectionAfterInternetAvailable;


    /**
     * Stores the section as a Parcelable under "arg.section" in the fragment arguments.
     */
    public static SectionTemplateIdalgoFragment newInstance(DPISection section) {
        final SectionTemplateIdalgoFragment f = new SectionTemplateIdalgoFragment();

        final Bundle args = new Bundle();
        args.putParcelable("arg.section", section);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Reuses the "arg.section" key, but in the state bundle it holds the selected button
            // index as an int, which initTemplateViews reads back.
            outState.putInt("arg.section", mSelectedSection);
        }

    }

    @Override
    void onPrepare() {
    }

    @Override
    void inflateMainView(LayoutInflater inflater, ViewGroup container) {
        mMainView = inflater.inflate(R.layout.fragment_section_template_idalgo, container, false);
    }

    @Override
    void initRequiredViews() {
        // Every view is registered under key 0 because this template is a single section, matching
        // the 0 passed to displayLoadingView, displayArticlesView and displayNoArticlesView.
        mViewsArticlesContainer.put(0, mMainView.findViewById(R.id.linearLayout_content));
        mViewsArticlesLoading.put(0, mMainView.findViewById(R.id.progress_view));
        mViewsArticlesNoContent.put(0, mMainView.findViewById(R.id.linearLayout_no_internet));
        mSwipeRefreshLayouts.put(0, (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout));
    }

    @Override
    void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerView);
        mLinearLayoutButtons = (LinearLayout) mMainView.findViewById(R.id.linearLayout_buttons);
        mSpinnerCompetition = (Spinner) mMainView.findViewById(R.id.spinner_competition);
        // The refresh button is searched inside the no-internet layout, not across the whole main
        // view.
        mButtonRefreshSectionAfterInternetAvailable = (Button) mMainView.findViewById(R.id.linearLayout_no_internet).findViewById(R.id.button_refresh_no_internet);
        // Restoring the index here lets createButtons highlight the restored button and lets
        // startLoader choose the loader that matches it.
        if (savedInstanceState != null && savedInstanceState.containsKey("arg.section")) {
            mSelectedSection = savedInstanceState.getInt("arg.section");
        }
    }

    @Override
    void configureTemplateView() {
        mIsTheViewSameForAllArticles = true;
        mRecyclerView.setLayoutManager(mLayoutManager);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Remplissage du spinner
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.sectionTemplateIdalgoFragment_competitions_list, R.layout.item_section_template_idalgo_spinner);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_section_template_idalgo_spinner);
        mSpinnerCompetition.setAdapter(spinnerArrayAdapter);
        mSpinnerCompetition.setOnItemSelectedListener(new OnSpinnerItemSelected());

        // Creation des boutons
        mButtonsArray = getResources().getStringArray(R.array.sectionTemplateIdalgoFragment_buttons_list);
        // Must run after mButtonsArray is assigned, because createButtons sizes and titles the
        // buttons from that array.
        createButtons();

        // Recuperation de la selection
        mSelectedCompetition = mSpinnerCompetition.getSelectedItem().toString();

        //Specify what to do when the button "Refresh" is pressed
        mButtonRefreshSectionAfterInternetAvailable.setOnClickListener(new OnRefreshSectionAfterInternetBecomesAvailable());
    }

    @Override
    void loadView() {
        // Shared entry point for spinner changes and button clicks: the loading view is shown
        // first so the old list is hidden until a callback swaps in new data.
        displayLoadingView(0);
        startLoader();
    }

    @Override
    void onTemplateDisplayed(ArrayList<DPIArticle> articles, int position, int firstItem, boolean fromCache) {
    }

    @Override
    int getChildSectionPosition() {
        // Only one section exists, so its position is always 0.
        return 0;
    }

    @Override
    int getCountAdapterItems(int position) {
        // Reports one item for any position, consistent with the single content slot 0.
        return 1;
    }

    @Override
    void refreshDailyNewspaperView() {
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

    /**
     * Ignores all three parameters and never shows the loading view; it just reloads whatever
     * mSelectedSection and mSelectedCompetition currently pick.
     */
    @Override
    protected void loadArticles(int sectionPosition, int offset, boolean showLoading) {
        startLoader();
    }

    /**
     * Each call builds a new callback that captures the competition at that moment, and that value
     * is what onCreateLoader hands to the background loader.
     */
    private void startLoader() {
        // On lance une tache qui va recuperer les donnees depuis l'API
        if (mSelectedSection == 0) {
            getLoaderManager().restartLoader(LOADER__IDALGO_RESULTS, null, new IdalgoResultsLoaderCallBack(getActivity(), mSelectedCompetition));
        } else {
            getLoaderManager().restartLoader(LOADER__IDALGO_RANKINGS, null, new IdalgoRankingLoaderCallBack(getActivity(), mSelectedCompetition));
        }
    }

    /**
     * Prepare the button smart
     */
    private void createButtons() {
        // Every button gets an equal share of the row: with two titles, 1f / 2 gives a weight of
        // 0.5 each. An empty array gives Infinity, but then the loop adds nothing.
        int nbrSections = mButtonsArray.length;
        mButtons.clear();
        mIndicators.clear();
        float buttonWeight = 1f / nbrSections;

        for (int i = 0; i < nbrSections; i++) {
            mLinearLayoutButtons.addView(createButton(mButtonsArray[i], buttonWeight, i));
        }

        setSelectedButton(mSelectedSection);
    }

    /**
     * A view with an empty title is still added and takes its weight in the row, but it gets no
     * click listener and is not tracked in mButtons or mIndicators.
     */
    private View createButton(String title, float weight, int position) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.item_section_template_smart_button, mLinearLayoutButtons, false);

        if (!TextUtils.isEmpty(title)) {
            Button b = (Button) v.findViewById(R.id.button);
            View indicator = v.findViewById(R.id.view_indicator);

            b.setText(title);
            b.setOnClickListener(new OnButtonSectionChangeListener(position));

            mButtons.add(b);
            mIndicators.add(indicator);
        }

        // Set weight of view
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));

        // The returned view is added to mLinearLayoutButtons by the caller; it was inflated with
        // attachToRoot false so that its layout params could be replaced first.
        return v;
    }

    /**
     * All buttons share the section colour as background. The selected one gets white text and a
     * white indicator, while the others get the unselected label colour and an indicator matching
     * the background. A position with no button highlights nothing.
     */
    private void setSelectedButton(int position) {
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setBackgroundColor(mMainSectionColor);
        }
        for (int i = 0; i < mButtons.size(); i++) {
            if (position == i) {
                mButtons.get(i).setTextColor(Color.WHITE);
            } else {
                mButtons.get(i).setTextColor(APIUpgradeHelper.getColor(getActivity(), R.color.itemSectionTemplateSmartButton_ft_unselected_label));
            }
        }
        for (int i = 0; i < mIndicators.size(); i++) {
            if (position == i) {
                mIndicators.get(i).setBackgroundColor(Color.WHITE);
            } else {
                mIndicators.get(i).setBackgroundColor(mMainSectionColor);
            }
        }
    }

    /**
     * Null means the load failed; an empty list still shows the content view, with an empty
     * adapter. A new adapter replaces the previous one on every call.
     */
    public void displayResultsView(ArrayList<IdalgoMatch> matchs) {
        if (matchs != null) {
            IdalgoResultsAdapter idalgoResultsAdapter = new IdalgoResultsAdapter(getActivity());
            idalgoResultsAdapter.setMatches(matchs);

            mRecyclerView.setAdapter(idalgoResultsAdapter);

            displayArticlesView(0);
        } else { // An error occurred loading the data
            displayNoArticlesView(0);
        }
    }

    /**
     * Same contract as displayResultsView, but for ranking groups: null shows the no-content view.
     */
    public void displayRankingView(ArrayList<IdalgoGroup> groups) {
        if (groups != null) {
            IdalgoRankingAdapter idalgoRankingAdapter = new IdalgoRankingAdapter(getActivity());
            idalgoRankingAdapter.setGroups(groups);

            mRecyclerView.setAdapter(idalgoRankingAdapter);

            displayArticlesView(0);
        } else { // An error occurred loading the data
            displayNoArticlesView(0);
        }
    }

    /**
     * Changing competition keeps the current button selection and reloads that same view for the
     * new competition.
     */
    private class OnSpinnerItemSelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            mSelectedCompetition = parent.getItemAtPosition(pos).toString();
            loadView();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

    private class OnButtonSectionChangeListener implements View.OnClickListener {

        private int mSectionPosition;

        OnButtonSectionChangeListener(int position) {
            mSectionPosition = position;
        }

        @Override
        public void onClick(View v) {
            // mSelectedSection must be set before loadView, because startLoader reads it to pick
            // the results or the rankings loader.
            setSelectedButton(mSectionPosition);

            mSelectedSection = mSectionPosition;

            loadView();

        }

    }

    /**
     * Being a static nested class, the loader keeps no reference to the fragment; it gets its
     * context from the base loader through getContext().
     */
    public static class IdalgoResultsLoaderAsync extends AbstractAsyncTaskLoader<ArrayList<IdalgoMatch>> {

        private String mCompetition;

        IdalgoResultsLoaderAsync(Context context, String competition) {
            super(context);
            mCompetition = competition;
        }


        @Override
        public ArrayList<IdalgoMatch> loadInBackground() {
            ArrayList<IdalgoMatch> response;

            // Load latest data from the webservice
            response = DataProvider.getIdalgoResults(getContext(), mCompetition);

            return response;
        }
    }

    private class IdalgoResultsLoaderCallBack implements LoaderManager.LoaderCallbacks<ArrayList<IdalgoMatch>> {

        private Context mContext;
        private String mCompetition;

        IdalgoResultsLoaderCallBack(Context c, String s) {
            mContext = c;
            mCompetition = s;
        }

        @Override
        public Loader<ArrayList<IdalgoMatch>> onCreateLoader(int id, Bundle b) {
            return new IdalgoResultsLoaderAsync(mContext, mCompetition);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<IdalgoMatch>> loader, ArrayList<IdalgoMatch> matchs) {
            // Drops a results load that finishes after the user has switched to rankings, so stale
            // matches never replace the rankings list.
            if (mSelectedSection != 0) {
                return;
            }

            // The refresh indicator is stopped only when the data is actually shown, after the
            // stale check above.
            SwipeRefreshLayout layout = mSwipeRefreshLayouts.get(0);
            layout.setRefreshing(false);
            displayResultsView(matchs);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<IdalgoMatch>> arg0) {
            // Clearing the loader leaves nothing to show, so the no-content view replaces the
            // list.
            displayNoArticlesView(0);
        }

    }

    public static class IdalgoRankingLoaderAsync extends AbstractAsyncTaskLoader<ArrayList<IdalgoGroup>> {

        private Context mContext;
        private String mCompetition;

        IdalgoRankingLoaderAsync(Context context, String competition) {
            super(context);
            // Keeps the application context rather than the one passed in, and uses it for the
            // DataProvider call in loadInBackground.
            this.mContext = context.getApplicationContext();
            this.mCompetition = competition;
        }


        @Override
        public ArrayList<IdalgoGroup> loadInBackground() {
            ArrayList<IdalgoGroup> response;

            // Load latest data from the webservice
            response = DataProvider.getIdalgoRanking(mContext, mCompetition);

            return response;
        }
    }

    private class IdalgoRankingLoaderCallBack implements LoaderManager.LoaderCallbacks<ArrayList<IdalgoGroup>> {

        private Context mContext;
        private String mCompetition;

        IdalgoRankingLoaderCallBack(Context c, String s) {
            mContext = c;
            mCompetition = s;
        }

        @Override
        public Loader<ArrayList<IdalgoGroup>> onCreateLoader(int id, Bundle b) {
            return new IdalgoRankingLoaderAsync(mContext, mCompetition);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<IdalgoGroup>> loader, ArrayList<IdalgoGroup> groups) {
            // Mirror of the results guard: a rankings load that finishes while results are
            // selected (index 0) is ignored.
            if (mSelectedSection == 0) {
                return;
            }

            SwipeRefreshLayout layout = mSwipeRefreshLayouts.get(0);
            layout.setRefreshing(false);

            displayRankingView(groups);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<IdalgoGroup>> arg0) {
            // As with results, a reset loader falls back to the no-content view.
            displayNoArticlesView(0);
        }

    }
}
