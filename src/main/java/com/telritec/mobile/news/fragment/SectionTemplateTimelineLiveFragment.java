/*
 * Shows a live timeline section as a ListView of articles, with no child sections and no ads. The
 * base class calls these hooks to inflate the layout, register its views under key 0, bind the
 * list and deliver loaded articles. The adapter is created once in configureTemplateView and each
 * delivered list is handed to it whatever its page. Tapping a row opens ArticlesNewsActivity at
 * that article's position, and the no-internet button reloads the section through loadView.
 */
package com.telritec.mobile.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.ArticlesNewsActivity;
import com.telritec.mobile.news.adapter.TimelineLiveAdapter;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;

import java.util.ArrayList;

public class SectionTemplateTimelineLiveFragment extends AbstractSectionFragment {

    /* PROPERTIES. */
    public static String TAG = SectionTemplateTimelineLiveFragment.class.getSimpleName();
    // The views
    private ListView mListView;
    private Button mButtonRefreshSectionAfterInternetAvailable;
    // The adpater
    private TimelineLiveAdapter mAdapter;

    /* METHODS. */
    public static SectionTemplateTimelineLiveFragment newInstance(DPISection fSection) {
        // Only the section goes in the arguments; there is no position because
        // getChildSectionPosition is fixed at 0.
        SectionTemplateTimelineLiveFragment f = new SectionTemplateTimelineLiveFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.section", fSection);
        f.setArguments(args);
        return f;
    }

    /* Inherited methods from AbstractSectionFragment */
    @Override
    void onPrepare() {

    }

    @Override
    void inflateMainView(LayoutInflater inflater, ViewGroup container) {
        mMainView = inflater.inflate(R.layout.fragment_section_template_timeline_live, container, false);
    }

    @Override
    void initRequiredViews() {
        // Views are registered under key 0, the only section position this template uses.
        mViewsArticlesContainer.put(0, mMainView.findViewById(R.id.frameLayout));
        mViewsArticlesLoading.put(0, mMainView.findViewById(R.id.progress_view));
        mViewsArticlesNoContent.put(0, mMainView.findViewById(R.id.linearLayout_no_internet));
        mSwipeRefreshLayouts.put(0, (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout));
    }

    @Override
    void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ListView) mMainView.findViewById(R.id.listView);
        // The refresh button is taken from inside the no-internet layout, which is the panel shown
        // when loading fails.
        mButtonRefreshSectionAfterInternetAvailable = (Button) mMainView.findViewById(R.id.linearLayout_no_internet).findViewById(R.id.button_refresh_no_internet);
    }

    @Override
    void configureTemplateView() {

        // The adapter is created here and onTemplateDisplayed uses it without a null check, so
        // this hook has to run before any articles are delivered.
        mAdapter = new TimelineLiveAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The listener keeps the activity and the main section as they are at configuration time.
        mListView.setOnItemClickListener(new OnItemLiveClickListener(getActivity(), mMainSection));
        mButtonRefreshSectionAfterInternetAvailable.setOnClickListener(new OnRefreshSectionAfterInternetBecomesAvailable());
    }

    @Override
    void loadView() {
        // Requests page 0 of position 0, the single section this template displays.
        loadArticles(0, 0, true);
    }

    @Override
    void onTemplateDisplayed(ArrayList<DPIArticle> articles, int sectionPosition, int page, boolean isFromCache) {

        // The page, section position and cache flag are ignored; every delivered list goes
        // straight to setArticles.
        mAdapter.setArticles(articles);

    }

    @Override
    int getChildSectionPosition() {
        // A single-section template, so the child position is fixed at 0.
        return 0;
    }

    @Override
    int getCountAdapterItems(int sectionPosition) {
        // Returns 0 while no adapter exists, otherwise the ListView adapter's count.
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    void refreshDailyNewspaperView() {
    }

    @Override
    void startLoadingTemplateAds() {
        // No ads in Timeline Live
    }

    @Override
    void onPauseTemplateAds() {
        // No ads in Timeline Live
    }

    @Override
    void onResumeTemplateAds() {
        // No ads in Timeline Live
    }

    @Override
    void onDestroyTemplateAds() {
        // No ads in Timeline Live
    }


    /* Listeners */
    protected class OnRefreshSectionAfterInternetBecomesAvailable implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reloads page 0 of the section through loadView, the same request made when the view
            // first loads.
            loadView();
        }
    }

    /**
     * Static, so it keeps its own Context reference instead of reaching into the fragment.
     */
    private static class OnItemLiveClickListener implements AdapterView.OnItemClickListener {

        // Properties.
        private Context mContext;
        private DPISection mSection;

        // Constructor.
        OnItemLiveClickListener(Context context, DPISection section) {
            mContext = context;
            mSection = section;
        }

        // Methods AdapterView.OnItemClickListener
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent(mContext, ArticlesNewsActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("extra.section", mSection);
            // The toolbar title and colour come from the section, and "extra.article_position" is
            // the tapped row's position in the list.
            extras.putString("extra.toolbar_title", mSection.getLabel());
            extras.putString("extra.toolbar_color", mSection.getColor());
            extras.putInt("extra.article_position", position);
            i.putExtras(extras);
            mContext.startActivity(i);

        }
    }

}
