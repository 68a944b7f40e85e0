/*
 * Builds a section screen that shows the first child section's articles as a tile grid under a
 * large header article, and can also show a second child section as a list beside the grid.
 * onPrepare decides mHasRightSection, and initTemplateViews and configureTemplateView read it, so
 * onPrepare must run before them. Loaded pages come back through onTemplateDisplayed: page 0 of
 * slot 0 splits off its first article as the header and gives the rest to TileAdapter, while later
 * pages are appended to the grid. Clicks map back to positions in ArticlesManager's list for a
 * section and open either NumericEditionActivity or ArticlesNewsActivity. Two ad frames, one at
 * the top and one in the grid footer, are loaded, paused, resumed and destroyed together.
 */
package com.telritec.mobile.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.ImageLoaderHelper;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.ArticlesNewsActivity;
import com.telritec.mobile.news.activity.NumericEditionActivity;
import com.telritec.mobile.news.adapter.BaseArticlesAdapter;
import com.telritec.mobile.news.adapter.TimelineLiveAdapter;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.TemplateLayoutHelper;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a section's articles.
 * Articles are shown as a grid of items with a header and a potential other section on the right side.
 */
public class SectionTemplateTileFragment extends AbstractSectionFragment {

    public static String TAG = SectionTemplateTileFragment.class.getSimpleName();

    /**
     * Header holds the first article of the section; it is inflated in initTemplateViews and
     * attached to the grid in configureTemplateView. The footer holds the second ad frame and the
     * load-more progress bar.
     */
    private View mViewHeaderArticles;
    private View mViewFooter;
    private View mViewLoadMore;

    private Button mButtonRefreshSectionAfterInternetAvailable;

    private FrameLayout mFrameLayoutAdvertisingBanner;
    private FrameLayout mFrameLayoutAdvertisingImu;

    /**
     * First article of page 0 for slot 0. It is removed from the list handed to the grid, so grid
     * item i is article i + 1 in the section's ArticlesManager list.
     */
    private DPIArticle mArticleHeader;

    private GridViewWithHeaderAndFooter mGridViewArticles;
    /**
     * Created in configureTemplateView and null before it, which is why getCountAdapterItems
     * checks it.
     */
    private TileAdapter mArticlesAdapter;
    private ListView mListViewRightSection;
    private TextView mTextViewRightSectionTitle;
    private ImageView mImageViewRightSectionTitleLiseret;
    /**
     * The right-section view and adapter fields are set only when mHasRightSection is true and
     * stay null otherwise.
     */
    private BaseArticlesAdapter mRightSectionAdapter;
    private DPISection.DPISectionTemplate mRightSectionTemplate;
    /**
     * Decided once in onPrepare. It gates the right-section views, the grid column count and the
     * width used by both ratio computations.
     */
    private boolean mHasRightSection = false;

    /********************************************************
     * LIFECYCLE
     ********************************************************/

    /**
     * Creates a new instance of {@link SectionTemplateTileFragment}.
     * Instances are configured for a section (arg.section).<br>
     */
    public static SectionTemplateTileFragment newInstance(DPISection section) {
        // Puts the section in the fragment arguments under "arg.section", which the framework
        // keeps when it recreates the fragment.
        SectionTemplateTileFragment f = new SectionTemplateTileFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg.section", section);
        f.setArguments(args);

        return f;
    }


    @Override
    void onPrepare() {
        // The right section is always child index 1, so a main section with zero or one child
        // keeps mHasRightSection false.
        if (mMainSection.getChildren().size() > 1) {
            mRightSectionTemplate = mMainSection.getChildren().get(1).getTemplate();

            // Only FIL_INFO and TIMELINE_LIVE templates give a right section. A null or any other
            // template leaves the grid full width.
            mHasRightSection = mRightSectionTemplate != null &&
                    (DPISection.DPISectionTemplate.FIL_INFO == mRightSectionTemplate
                            || DPISection.DPISectionTemplate.TIMELINE_LIVE == mRightSectionTemplate);
        }
    }

    @Override
    void inflateMainView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mMainView = inflater.inflate(R.layout.fragment_section_template_tile, container, false);
    }

    @Override
    void initRequiredViews() {
        // Slot keys 0 (grid) and 1 (right section) are the same sectionPosition values used by
        // loadArticles, onTemplateDisplayed and getCountAdapterItems. Slot 1 is registered even
        // when there is no right section.
        mViewsArticlesContainer.put(0, mMainView.findViewById(R.id.frameLayout_articles));
        mViewsArticlesLoading.put(0, mMainView.findViewById(R.id.progress_view_articles));
        mViewsArticlesNoContent.put(0, mMainView.findViewById(R.id.linearLayout_no_internet));
        mSwipeRefreshLayouts.put(0, (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout_articles));

        mViewsArticlesContainer.put(1, mMainView.findViewById(R.id.linearLayout_rightSection));
        mViewsArticlesLoading.put(1, mMainView.findViewById(R.id.progress_view_rightSection));
        mViewsArticlesNoContent.put(1, mMainView.findViewById(R.id.textView_no_rightSection));
        mSwipeRefreshLayouts.put(1, (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout_rightSection));
    }

    @Override
    void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFrameLayoutAdvertisingBanner = (FrameLayout) mMainView.findViewById(R.id.frameLayout_advertising_banner);
        mGridViewArticles = (GridViewWithHeaderAndFooter) mMainView.findViewById(R.id.gridView_articles);
        // The refresh button is looked up inside the no-internet layout of slot 0, not directly in
        // the main view.
        mButtonRefreshSectionAfterInternetAvailable = (Button) mMainView.findViewById(R.id.linearLayout_no_internet)
                                                                        .findViewById(R.id.button_refresh_no_internet);

        // Inflated against the grid only for its layout params and not attached. It becomes a grid
        // header in configureTemplateView.
        mViewHeaderArticles = inflater.inflate(R.layout.item_section_template_tile_article_header,
                                               mGridViewArticles,
                                               false);

        // The footer is inflated with no parent; the grid takes it as a footer view later.
        mViewFooter = APIUpgradeHelper.inflate(getLayoutInflater(null), R.layout.item_section_template_tile_footer);
        mFrameLayoutAdvertisingImu = (FrameLayout) mViewFooter.findViewById(R.id.frameLayout_advertising);
        mViewLoadMore = mViewFooter.findViewById(R.id.progressBar_loadMore);

        if (mHasRightSection) {
            mListViewRightSection = (ListView) mMainView.findViewById(R.id.listView_rightSection);
            mTextViewRightSectionTitle = (TextView) mMainView.findViewById(R.id.textView_rightSection_label);
            mImageViewRightSectionTitleLiseret = (ImageView) mMainView.findViewById(R.id.imageView_liseret);
            // FIL_INFO uses FilinfoAdapter. Any other template reaching here, which given
            // onPrepare can only be TIMELINE_LIVE, uses TimelineLiveAdapter.
            mRightSectionAdapter = DPISection.DPISectionTemplate.FIL_INFO == mRightSectionTemplate
                                   ? new FilinfoAdapter(getActivity())
                                   : new TimelineLiveAdapter(getActivity());
        }
    }

    @Override
    void configureTemplateView() {
        // Header and footer are added before the adapter is set further down.
        mGridViewArticles.addHeaderView(mViewHeaderArticles);
        mGridViewArticles.addFooterView(mViewFooter);
        // The adapter gets the same right-section flag, so its column count and cell widths match
        // the layout chosen here.
        mArticlesAdapter = new TileAdapter(getActivity(), mHasRightSection);

        mGridViewArticles.setNumColumns(mArticlesAdapter.getColumnCount());
        // The clicked position is ignored. The handler reads the article index from the view
        // holder tagged on the cell.
        mGridViewArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                onGridViewItemClick(v);
            }
        });

        mGridViewArticles.setAdapter(mArticlesAdapter);
        mButtonRefreshSectionAfterInternetAvailable.setOnClickListener(new OnRefreshSectionAfterInternetBecomesAvailable());

        // The load-more bar is shown unconditionally, while page fetching on scroll depends on the
        // infinite-scroll feature.
        mViewLoadMore.setVisibility(View.VISIBLE);
        if (AppManager.isFeatureNewsInfiniteScrollEnabled(getActivity())) {
            // An empty anonymous subclass of EndlessScrollListener is attached, so scrolling near
            // the end requests the next page of slot 0.
            mGridViewArticles.setOnScrollListener(new EndlessScrollListener() {});
        }

        if (mHasRightSection) {
            mViewsArticlesContainer.get(1).setVisibility(View.VISIBLE);
            // Right-list clicks open articles of section 1, with the main section's label as the
            // toolbar title.
            mListViewRightSection.setOnItemClickListener(new OnRightSectionItemClickListener(getSection(1), mMainSection.getLabel()));
            mListViewRightSection.setAdapter(mRightSectionAdapter);
            mTextViewRightSectionTitle.setText(getSection(1).getLabel());
            // When the liseret feature is on, the image is shown and the title's background is
            // made transparent.
            if (AppManager.isFeatureThemeLiseretTitleSections(getActivity())) {
                mImageViewRightSectionTitleLiseret.setVisibility(View.VISIBLE);
                mTextViewRightSectionTitle.setBackgroundColor(Color.TRANSPARENT);
            }

            // The daily newspaper view is refreshed only in the right-section layout.
            refreshDailyNewspaperView();
        }
        else {
            // Without a right section, the grid container is widened to MATCH_PARENT to fill the
            // row.
            ViewGroup.LayoutParams layoutParams = mViewsArticlesContainer.get(0).getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mViewsArticlesContainer.get(0).setLayoutParams(layoutParams);
        }
    }

    @Override
    void loadView() {
        // Both slots start at page 0. Slot 1 is requested only if it has views and an adapter.
        loadArticles(0, 0, true);
        if (mHasRightSection) {
            loadArticles(1, 0, true);
        }
    }

    @Override
    void onTemplateDisplayed(ArrayList<DPIArticle> articles, int sectionPosition, int page, boolean isFromCache) {
        // Page 0 replaces adapter content. Any later page is appended to the grid adapter whatever
        // its sectionPosition.
        if (page == 0) {
            if (sectionPosition == 0) {
                // Page 0 of slot 0 must contain at least one article. For example, with 10
                // articles the header takes index 0 and the grid gets the remaining 9.
                mArticleHeader = articles.get(0);
                mViewHeaderArticles.setOnClickListener(new OnHeaderArticleClickListener(getSection(0), mMainSection.getLabel()));
                displayListViewArticlesHeaderView();

                // The header is removed from a copy, so the list passed in by the caller is left
                // unchanged.
                ArrayList<DPIArticle> copyArticles = new ArrayList<>(articles);
                copyArticles.remove(0);
                mArticlesAdapter.setArticles(copyArticles);
            }
            else if (sectionPosition == 1 && mHasRightSection) {
                mRightSectionAdapter.setArticles(articles);
            }
        }
        else {
            mArticlesAdapter.addArticles(articles);
        }
    }

    @Override
    int getChildSectionPosition() {
        return 0;
    }

    @Override
    int getCountAdapterItems(int sectionPosition) {
        if (sectionPosition == 0) {
            // The grid count excludes the header article and is 0 before the adapter exists.
            // Unknown slots also give 0.
            return mArticlesAdapter != null ? mArticlesAdapter.getCount() : 0;
        }
        else if (sectionPosition == 1) {
            return mRightSectionAdapter != null ? mRightSectionAdapter.getCount() : 0;
        }
        return 0;
    }

    @Override
    void refreshDailyNewspaperView() {
        // The views are looked up again on each call. The helper runs only while the fragment is
        // attached, since getActivity is null otherwise.
        ImageView imageViewDailyNewspaper = (ImageView) mMainView.findViewById(R.id.imageView_newspaper);
        TextView tvDailyNewspaperDate = (TextView) mMainView.findViewById(R.id.textView_newspaper_date);
        Button buttonDailyNewspaper = (Button) mMainView.findViewById(R.id.button_daily_newspaper);

        if (getActivity() != null) {
            TemplateLayoutHelper.displayDailyNewspaperView(getActivity().getApplicationContext(), imageViewDailyNewspaper, tvDailyNewspaperDate, buttonDailyNewspaper);
        }
    }

    @Override
    void startLoadingTemplateAds() {
        // The BANNER ad goes in the top frame and the IMU ad in the footer frame. Both use the
        // same loader manager and tag context.
        DFPManager.loadAd(getActivity(), getLoaderManager(), DFPManager.AdType.BANNER, DFPManager.AdPosition.BANNER_INDEX, true, mFrameLayoutAdvertisingBanner, mWallyTagsContext);
        DFPManager.loadAd(getActivity(), getLoaderManager(), DFPManager.AdType.IMU, DFPManager.AdPosition.IMU_INDEX, true, mFrameLayoutAdvertisingImu, mWallyTagsContext);
    }

    @Override
    void onPauseTemplateAds() {
        // The frames are null until initTemplateViews has run, so pausing before then does
        // nothing. The resume and destroy methods below make the same check.
        if (mFrameLayoutAdvertisingBanner != null) {
            DFPManager.pauseAd(mFrameLayoutAdvertisingBanner);
        }

        if (mFrameLayoutAdvertisingImu != null) {
            DFPManager.pauseAd(mFrameLayoutAdvertisingImu);
        }
    }

    @Override
    void onResumeTemplateAds() {
        if (mFrameLayoutAdvertisingBanner != null) {
            DFPManager.resumeAd(mFrameLayoutAdvertisingBanner);
        }

        if (mFrameLayoutAdvertisingImu != null) {
            DFPManager.resumeAd(mFrameLayoutAdvertisingImu);
        }
    }

    @Override
    void onDestroyTemplateAds() {
        if (mFrameLayoutAdvertisingBanner != null) {
            DFPManager.destroyAd(mFrameLayoutAdvertisingBanner);
        }

        if (mFrameLayoutAdvertisingImu != null) {
            DFPManager.destroyAd(mFrameLayoutAdvertisingImu);
        }
    }

    /********************************************************
     * ITEM
     ********************************************************/

    /**
     * Displays the header view of the ListView of articles.
     *
     * @return Always true.
     */
    private boolean displayListViewArticlesHeaderView() {
        // The picture is shown only when the first picture has a valid URL.
        // HeaderPictureLoadingListener hides it again if loading fails.
        View containerPicture = mViewHeaderArticles.findViewById(R.id.linearLayout_picture);
        ImageView ivPicture = (ImageView) mViewHeaderArticles.findViewById(R.id.imageView_picture);
        if (mArticleHeader.getPictures() != null
            && mArticleHeader.getPictures().size() > 0
            && mArticleHeader.getPictures().get(0).isValidUrl()) {
            HeaderPictureLoadingListener loadingListener = new HeaderPictureLoadingListener(ivPicture);
            ImageLoader.getInstance().displayImage(mArticleHeader.getPictures().get(0).getUrlMedium(),
                                                   ivPicture,
                                                   ImageLoaderHelper.getBaseDisplayImageOptions(),
                                                   loadingListener);
            ivPicture.setVisibility(View.VISIBLE);
        }
        else {
            ivPicture.setVisibility(View.GONE);
        }

        // The title is refreshed through the shared helper, which also sets the paid badges.
        refreshHeaderViewTitle();

        TextView tvChapo = (TextView) mViewHeaderArticles.findViewById(R.id.textView_chapo);
        // The chapo is set only when the navigation content is non-empty; otherwise the view keeps
        // its current text.
        if (!TextUtils.isEmpty(mArticleHeader.getNavigationContent())) {
            tvChapo.setText(APIUpgradeHelper.fromHtml(mArticleHeader.getNavigationContent()));
        }

        // Heights are computed after content is set so that the picture block, the chapo and the
        // whole header stay in proportion to the screen width.
        setHeaderViewLayoutParamsAdaptedForRatio(mViewHeaderArticles, containerPicture, tvChapo);

        return true;
    }

    private void refreshHeaderViewTitle() {
        // Null checks let this run safely before the header view or header article exists.
        if (mViewHeaderArticles != null && mArticleHeader != null) {
            TextView textViewTitle = (TextView) mViewHeaderArticles.findViewById(R.id.textView_title);
            ImageView imageViewLeSoir = (ImageView) mViewHeaderArticles.findViewById(R.id.imageView_paid_leSoir);
            ImageView imageViewUnion = (ImageView) mViewHeaderArticles.findViewById(R.id.imageView_paid_union);
            ImageView imageViewEstEclair = (ImageView) mViewHeaderArticles.findViewById(R.id.imageView_paid_estEclair);
            textViewTitle.setText(APIUpgradeHelper.fromHtml(mArticleHeader.getTitle()));

            TemplateLayoutHelper.displayPayingView(mArticleHeader, textViewTitle, imageViewLeSoir, imageViewUnion, imageViewEstEclair);
        }
    }

    /**
     * Sets the 'height' layout params of a view according to the current format desired by the app.
     *
     * @param container        View for which the layout params apply.
     * @param containerPicture View that contains the picture of the article.
     * @param chapo            View that contains the description of the article.
     */
    private void setHeaderViewLayoutParamsAdaptedForRatio(View container, View containerPicture, View chapo) {
        // Example: a 400dp-wide device with a right-section weight of 60 gives 240dp. Spacing of
        // 8dp is removed twice, giving 224dp. A picture weight of 500 gives 112dp. Dividing by a
        // ratio of 1.5 gives 74.67dp, rounded to 75dp.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        double headerWidthDp = WindowHelper.getDeviceWidthInDp(getActivity());

        if (mHasRightSection) {
            // The article weight resource is read as a percentage (×0.01), while the picture
            // weight below is read as per-mille (/1000).
            double articlesWidthWeight = getResources().getInteger(R.integer.templateTileFragment_int_weight_articles) * 0.01;
            headerWidthDp *= articlesWidthWeight;
        }
        double paddingBetweenArticlesRightSectionDp = WindowHelper.convertPixelsToDp(getActivity(), getResources().getDimension(R.dimen.sectionTemplateTileFragment_dim_spacing));
        // Spacing is subtracted twice, once for each side of the header.
        headerWidthDp -= 2 * paddingBetweenArticlesRightSectionDp;
        double pictureHeaderWeight = getResources().getInteger(R.integer.itemTemplateTileArticleHeader_int_picture_weight) / 1000.0;
        double pictureWidthDp = headerWidthDp * pictureHeaderWeight;
        double ratio = AppManager.getDpiImageRatioMedium(container.getContext());
        double heightDp = pictureWidthDp / ratio;
        int containerHeightPixels = WindowHelper.convertDpToPixel(getActivity(), Math.round(heightDp));

        // If device is portrait
        if (!getResources().getBoolean(R.bool.is_landscape) && containerPicture != null) {
            ViewGroup.LayoutParams lpPicture = containerPicture.getLayoutParams();
            lpPicture.height = containerHeightPixels;
            containerPicture.setLayoutParams(lpPicture);

            ViewGroup.LayoutParams lpChapo = chapo.getLayoutParams();
            double chapoHeightPixels = containerHeightPixels * 0.67;
            lpChapo.height = (int) chapoHeightPixels;
            chapo.setLayoutParams(lpChapo);

            lp.height = (int) (containerHeightPixels + chapoHeightPixels);
        }
        else {
            lp.height = containerHeightPixels;
        }

        container.setLayoutParams(lp);
    }

    /**
     * Opens the article.
     *
     * @param view View of the clicked article.
     */
    private void onGridViewItemClick(View view) {
        // TAG_1 holds the view holder set by TileAdapter. Gallery thumbnails carry their cell's
        // holder, so they resolve to the same article. The +1 skips the header article, which is
        // index 0 in ArticlesManager's list but absent from the adapter: grid cell 0 opens article
        // 1.
        BaseArticlesAdapter.BaseArticleViewHolder viewHolder = (BaseArticlesAdapter.BaseArticleViewHolder) view.getTag(R.id.TAG_1);
        int articlePosition = viewHolder.articlePosition + 1; // we need to offset one for the header
        int picturePosition = -1;

        try {
            // TAG_2 is set only on gallery thumbnails. On a plain cell it is null, unboxing
            // throws, and picturePosition stays -1.
            picturePosition = (Integer) view.getTag(R.id.TAG_2);
        } catch (Exception e) {
        }


        String externalUrl = "";
        ArrayList<DPIArticle> articles = ArticlesManager.getAll(getSection(0));
        // The external URL is read only when the section has stored articles, using the same
        // header-offset index.
        if (articles.size() > 0) {
            externalUrl = articles.get(articlePosition).getExternalUrl();
        }

        // A NUMERIC_EDITION section whose URL is recognised opens the numeric edition viewer.
        // Everything else opens the article reader at the offset position.
        if (DPISection.DPISectionTemplate.NUMERIC_EDITION == getSection(0).getTemplate() && NumericEditionActivity.isNumericEditionUrl(view.getContext(), externalUrl)) {
            NumericEditionActivity.startsNumericEditionActivity(getActivity(), externalUrl);
        }
        else {
            startsArticlesActivity(getActivity(), getSection(0), articlePosition, picturePosition, mMainSection.getLabel());
        }
    }

    /**
     * Starts an {@link com.telritec.mobile.news.activity.ArticlesNewsActivity} to display
     * the articles of a section
     *
     * @param context          to start the activity
     * @param currentSection   current {@link com.telritec.mobile.news.entity.dpi.DPISection}
     * @param articlePosition  position of the article to study
     * @param sectionLabel     label of the main section to display
     */
    private static void startsArticlesActivity(Context context,
                                               DPISection currentSection,
                                               int articlePosition,
                                               String sectionLabel) {
        // Passes -1 so that no picture position extra is added.
        startsArticlesActivity(context, currentSection, articlePosition, -1, sectionLabel);
    }

    /**
     * Starts an {@link com.telritec.mobile.news.activity.ArticlesNewsActivity} to display
     * the articles of a section
     *
     * @param context          to start the activity
     * @param currentSection   current {@link com.telritec.mobile.news.entity.dpi.DPISection}
     * @param articlePosition  position of the article to study
     * @param picturePosition  position of the picture to focus
     * @param sectionLabel     label of the main section to display
     */
    private static void startsArticlesActivity(Context context,
                                               DPISection currentSection,
                                               int articlePosition,
                                               int picturePosition,
                                               String sectionLabel) {
        // Level-3 sections take their parent's colour for the toolbar. Other levels use their own
        // colour.
        String color = currentSection.getLevel() == 3
                       ? currentSection.getParent().getColor()
                       : currentSection.getColor();

        Intent intent = new Intent(context, ArticlesNewsActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("extra.section", currentSection);
        extras.putString("extra.toolbar_title", sectionLabel);
        extras.putString("extra.toolbar_color", color);
        extras.putInt("extra.article_position", articlePosition);

        // The picture extra is added only for a real index (0 or more), so the receiver can tell
        // when no picture was chosen.
        if (picturePosition > -1) {
            extras.putInt("extra.article_picture_position", picturePosition);
        }

        intent.putExtras(extras);
        context.startActivity(intent);
    }


    /********************************************************
     * ADAPTERS
     ********************************************************/

    /**
     * The {@link TileAdapter} is a {@link BaseArticlesAdapter}
     * adapted to display {@link DPIArticle}s section.
     */
    public class TileAdapter extends BaseArticlesAdapter {

        /**
         * Copy of the fragment's flag given at construction. It drives the column count and the
         * cell width.
         */
        private boolean mHasRightSection;
        /**
         * Computed once from the first standard cell and then reused for every standard cell's
         * picture.
         */
        private ViewGroup.LayoutParams mLayoutParamsConvertView;

        TileAdapter(Activity activity, boolean hasRightSection) {
            super(activity);
            mHasRightSection = hasRightSection;
        }

        /**
         * Returns the count of columns for the grid.
         *
         * @return int - The count of columns for the grid.
         */
        int getColumnCount() {
            // The column count comes from integer resources, with a separate value when the grid
            // shares the row with the right section.
            if (mHasRightSection) {
                return mActivity.getResources().getInteger(R.integer.templateTileFragment_int_columns_count_with_rightSection);
            }
            else {
                return mActivity.getResources().getInteger(R.integer.templateTileFragment_int_columns_count);
            }
        }

        void addArticles(List<DPIArticle> articles) {
            // Appends a later page to the existing list and tells the grid to redraw.
            mArticles.addAll(articles);
            notifyDataSetChanged();
        }

        @Override
        public BaseArticlesAdapter.BaseArticleViewHolder getViewHolder() {
            return new ViewHolderStandard();
        }

        @Override
        public int getItemResId() {
            // Returns 0 because getView here never calls the base getView; both cell types inflate
            // their own layouts.
            return 0;
        }

        /**
         * Returns the layout params with the height adapted to the current devices ratio for the cells of the grid.
         *
         * @param v View that defines the layout in which the height applies.
         * @return the layout params adapted to the current devices ratio for the cells of the grid.
         */
        private ViewGroup.LayoutParams getConvertViewLayoutParamsAdaptedForRatio(View v) {
            // Example: a 400dp device with no right section, 2 columns and 8dp spacing. Spacing is
            // removed columns + 1 times (both edges and each gap): 400 − 24 = 376, divided by 2
            // gives 188dp. A ratio of 1.5 gives 125.33, rounded to 125dp.
            ViewGroup.LayoutParams lp = v.getLayoutParams();

            double cellWidthDp = WindowHelper.getDeviceWidthInDp(mActivity);
            if (mHasRightSection) {
                double articlesWidthWeight = mActivity.getResources().getInteger(R.integer.templateTileFragment_int_weight_articles) * 0.01;
                cellWidthDp *= articlesWidthWeight;
            }
            cellWidthDp -= WindowHelper.convertPixelsToDp(SectionTemplateTileFragment.this.getActivity(),
                                                          mActivity.getResources().getDimension(R.dimen.sectionTemplateTileFragment_dim_spacing)) * (getColumnCount() + 1);
            cellWidthDp /= getColumnCount();
            double ratio = AppManager.getDpiImageRatioMedium(v.getContext());
            double heightPictureDp = cellWidthDp / ratio;

            lp.height = WindowHelper.convertDpToPixel(mActivity, (int) Math.round(heightPictureDp));
            v.setLayoutParams(lp);

            return lp;
        }

        CellType getItemViewType(DPIArticle article) {
            // A gallery cell needs type GALLERY and at least one picture. Everything else,
            // including an empty gallery, is drawn as a standard tile.
            return DPIArticle.Type.GALLERY == article.getType() && article.getPictures().size() > 0
                   ? CellType.GALLERY
                   : CellType.STANDARD;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DPIArticle article = getItem(position);

            // The cell type is chosen per article, so a recycled view may come from the other
            // layout; both builders check for that.
            return CellType.GALLERY == getItemViewType(article)
                   ? getGalleryItem(convertView, parent, article, position)
                   : getStandardItem(convertView, parent, article, position);
        }

        private View getStandardItem(View convertView, ViewGroup parent, DPIArticle article, int position) {
            ViewHolderStandard viewHolder = null;

            // A recycled view is reused only if it has the paid-badge image view the standard
            // holder needs. Otherwise a fresh standard cell is inflated and its holder is stored
            // under TAG_1.
            if (convertView == null || convertView.findViewById(R.id.imageView_paid_leSoir) == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_section_template_tile_standard, parent, false);
                viewHolder = new ViewHolderStandard();

                viewHolder.imageViewPicture = (ImageView) convertView.findViewById(R.id.imageView_picture);
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
                viewHolder.textViewChapo = (TextView) convertView.findViewById(R.id.textView_chapo);
                viewHolder.imageViewPaidLeSoir = (ImageView) convertView.findViewById(R.id.imageView_paid_leSoir);
                viewHolder.imageViewPaidUnion = (ImageView) convertView.findViewById(R.id.imageView_paid_union);
                viewHolder.imageViewPaidEstEclair = (ImageView) convertView.findViewById(R.id.imageView_paid_estEclair);

                convertView.setTag(R.id.TAG_1, viewHolder);
            }
            else {
                viewHolder = (ViewHolderStandard) convertView.getTag(R.id.TAG_1);
            }

            // The adapter position is stored so that onGridViewItemClick can map the cell back to
            // its article.
            viewHolder.articlePosition = position;
            viewHolder.articles = mArticles;

            viewHolder.textViewTitle.setText(APIUpgradeHelper.fromHtml(article.getTitle()));
            TemplateLayoutHelper.displayPayingView(article, viewHolder.textViewTitle, viewHolder.imageViewPaidLeSoir, viewHolder.imageViewPaidUnion, viewHolder.imageViewPaidEstEclair);

            if (!TextUtils.isEmpty(article.getNavigationContent())) {
                viewHolder.textViewChapo.setText(APIUpgradeHelper.fromHtml(article.getNavigationContent()));
            }
            else {
                // Text is cleared when there is no navigation content, so a recycled cell does not
                // show the previous article's chapo.
                viewHolder.textViewChapo.setText("");
            }

            if (article.getPictures() != null
                && article.getPictures().size() > 0
                && article.getPictures().get(0).isValidUrl()) {
                ImageLoader.getInstance().displayImage(article.getPictures().get(0).getUrlMedium(),
                                                       viewHolder.imageViewPicture,
                                                       mDisplayImageOptions);
                viewHolder.imageViewPicture.setVisibility(View.VISIBLE);
            }
            else {
                // The drawable is cleared so a recycled cell does not keep the previous article's
                // picture.
                viewHolder.imageViewPicture.setImageDrawable(null);
            }

            // The first standard cell fixes the shared picture size; later cells only apply it.
            if (mLayoutParamsConvertView == null) {
                mLayoutParamsConvertView = getConvertViewLayoutParamsAdaptedForRatio(viewHolder.imageViewPicture);
            }

            viewHolder.imageViewPicture.setLayoutParams(mLayoutParamsConvertView);

            return convertView;
        }


        private View getGalleryItem(View convertView, ViewGroup parent, DPIArticle article, int position) {
            ViewHolderGallery viewHolder = null;

            // A recycled view is reused only if it has the picture-count view of the gallery
            // layout.
            if (convertView == null || convertView.findViewById(R.id.textView_nbr_pictures) == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_section_template_tile_gallery, parent, false);
                viewHolder = new ViewHolderGallery();

                viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
                viewHolder.textViewNbrPictures = (TextView) convertView.findViewById(R.id.textView_nbr_pictures);
                viewHolder.viewGroupPictures = (ViewGroup) convertView.findViewById(R.id.linearLayout_pictures);

                convertView.setTag(R.id.TAG_1, viewHolder);
            }
            else {
                viewHolder = (ViewHolderGallery) convertView.getTag(R.id.TAG_1);
            }

            viewHolder.articlePosition = position;
            viewHolder.articles = mArticles;

            // Exactly one picture uses the singular string. Larger counts are formatted into the
            // plural string.
            if (article.getPictures().size() == 1) {
                viewHolder.textViewNbrPictures.setText(getString(R.string.itemSectionTemplateSmartGallery_one_picture));
            }
            else {
                viewHolder.textViewNbrPictures.setText(String.format(getString(R.string.itemSectionTemplateSmartGallery_more_pictures), article.getPictures().size()));
            }

            if (!TextUtils.isEmpty(article.getPublicationFilinfoDateFormatted())) {
                // The date shows only when the formatted date string is non-empty; it is then
                // printed as dd/MM/yyyy in the app's locale.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", AppManager.getLocale());
                viewHolder.textViewDate.setText(sdf.format(article.getPublicationDate()));
            }
            else {
                viewHolder.textViewDate.setText("");
            }

            if (!TextUtils.isEmpty(article.getTitle())) {
                viewHolder.textViewTitle.setText(APIUpgradeHelper.fromHtml(article.getTitle()));
            }
            else {
                viewHolder.textViewTitle.setText("");
            }

            // a recycled cell still holds the pictures of its previous article
            viewHolder.viewGroupPictures.removeAllViews();

            // One thumbnail is built per picture. Each thumbnail is tagged with the cell's holder
            // and its picture index, so tapping it opens the article at that picture.
            for (int i = 0; i < article.getPictures().size(); i++) {
                DPIPicture picture = article.getPictures().get(i);
                ImageView iv = new ImageView(getActivity());
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.requestFocus();
                iv.setTag(R.id.TAG_1, viewHolder);
                iv.setTag(R.id.TAG_2, i);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGridViewItemClick(v);
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // A 10dp right margin separates the thumbnails inside the strip.
                lp.setMargins(0, 0, WindowHelper.convertDpToPixel(getActivity(), 10), 0);
                iv.setLayoutParams(lp);
                ImageLoader.getInstance().displayImage(picture.getUrlMedium(),
                                                       iv,
                                                       ImageLoaderHelper.getBaseDisplayImageOptions());
                viewHolder.viewGroupPictures.addView(iv);
            }

            // A tap on the cell outside the thumbnails opens the article with no picture position,
            // because TAG_2 is not set on the cell.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGridViewItemClick(v);
                }
            });

            return convertView;
        }

        /**
         * Holder for standard tiles. articlePosition comes from the base holder and is read on
         * click.
         */
        private class ViewHolderStandard extends BaseArticlesAdapter.BaseArticleViewHolder {
            private ImageView imageViewPicture;
            private TextView textViewTitle;
            private TextView textViewChapo;
            private ImageView imageViewPaidLeSoir;
            private ImageView imageViewPaidUnion;
            private ImageView imageViewPaidEstEclair;
        }

        /**
         * Holder for gallery cells. The pictures group is emptied and refilled on each bind.
         */
        private class ViewHolderGallery extends BaseArticlesAdapter.BaseArticleViewHolder {
            private TextView textViewTitle;
            private TextView textViewDate;
            private TextView textViewNbrPictures;
            private ViewGroup viewGroupPictures;
        }
    }

    /**
     * List adapter for a FIL_INFO right section. Its rows use the layout returned by getItemResId
     * and are inflated by the base getView.
     */
    public class FilinfoAdapter extends BaseArticlesAdapter {

        FilinfoAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public BaseArticleViewHolder getViewHolder() {
            return new ViewHolderFilinfo();
        }

        @Override
        public int getItemResId() {
            return R.layout.item_section_template_tile_filinfo;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DPIArticle article = getItem(position);
            ViewHolderFilinfo viewHolder;

            if (convertView == null) {
                // New rows are built by the base getView with a null convertView. The holder is
                // then filled here and stored under TAG_1.
                convertView = super.getView(position, null, parent);

                viewHolder = new ViewHolderFilinfo();
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
                viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
                viewHolder.imageViewPaidLeSoir = (ImageView) convertView.findViewById(R.id.imageView_paid_leSoir);
                viewHolder.imageViewPaidUnion = (ImageView) convertView.findViewById(R.id.imageView_paid_union);
                viewHolder.imageViewPaidEstEclair = (ImageView) convertView.findViewById(R.id.imageView_paid_estEclair);

                convertView.setTag(R.id.TAG_1, viewHolder);
            }
            else {
                viewHolder = (ViewHolderFilinfo) convertView.getTag(R.id.TAG_1);
            }

            // articlePosition is not set here, because the right-list click listener uses the
            // adapter position directly.
            viewHolder.articles = mArticles;

            // A null article leaves the row's current content as it is.
            if (article != null) {
                if (!TextUtils.isEmpty(article.getTitle())) {
                    viewHolder.textViewTitle.setText(APIUpgradeHelper.fromHtml(article.getTitle()));
                }
                else {
                    viewHolder.textViewTitle.setText("");
                }

                if (!TextUtils.isEmpty(article.getPublicationFilinfoDateFormatted())) {
                    viewHolder.textViewDate.setText(article.getPublicationFilinfoDateFormatted());
                }
                else {
                    viewHolder.textViewDate.setText("");
                }

                TemplateLayoutHelper.displayPayingView(article, viewHolder.textViewTitle, viewHolder.imageViewPaidLeSoir, viewHolder.imageViewPaidUnion, viewHolder.imageViewPaidEstEclair);
            }

            return convertView;
        }

        /**
         * Holder for right-list rows: title, date and the three paid badges.
         */
        private class ViewHolderFilinfo extends BaseArticleViewHolder {
            private TextView textViewTitle;
            private TextView textViewDate;
            private ImageView imageViewPaidLeSoir;
            private ImageView imageViewPaidUnion;
            private ImageView imageViewPaidEstEclair;
        }
    }


    /********************************************************
     * EVENTS
     ********************************************************/

    /**
     * Endlessly loads articles when the list is scrolled to the bottom.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Loading starts when 5 or fewer items remain below the visible ones. The item count is
         * treated as at least 20.
         */
        private int mVisibleThreshold = 5;
        private int mMinItemsCount = 20;

        EndlessScrollListener() {}

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: a count of 12 is raised to 20. With 6 items visible at first index 0, 14 is
            // not ≤ 5, so nothing loads. With a count of 30, 6 visible and first index 20, 24 ≤
            // 25, so a load starts.
            totalItemCount = totalItemCount >= mMinItemsCount ? totalItemCount : mMinItemsCount;

            if ((totalItemCount - visibleItemCount) <= (mVisibleThreshold + firstVisibleItem)) {
                // Only an IDLE section starts a load, so repeated scroll callbacks during a
                // download do not ask for the same page again. The next page is the latest
                // downloaded page + 1.
                if (ArticlesManager.SectionStatus.IDLE == ArticlesManager.getStatus(getSection(0))) {
                    int pageNumberToLoad = ArticlesManager.getLatestDownloadedPage(getSection(0)) + 1;
                    loadArticles(0, pageNumberToLoad, false);
                }
            }
        }
    }

    /**
     * The OnHeaderArticleClickListener opens the article if clicked.
     */
    public class OnHeaderArticleClickListener implements View.OnClickListener {

        private DPISection mCurrentSection;
        private String mSectionLabel;

        OnHeaderArticleClickListener(DPISection currentSection, String sectionLabel) {
            mCurrentSection = currentSection;
            mSectionLabel = sectionLabel;
        }

        @Override
        public void onClick(View v) {
            // The header is article 0 of the section's stored list. A null or empty list makes the
            // click do nothing.
            List<DPIArticle> articles = ArticlesManager.getAll(mCurrentSection);

            if (articles != null && articles.size() > 0) {
                String externalUrl = articles.get(0).getExternalUrl();
                if (DPISection.DPISectionTemplate.NUMERIC_EDITION == mCurrentSection.getTemplate() && NumericEditionActivity.isNumericEditionUrl(v.getContext(), externalUrl)) {
                    NumericEditionActivity.startsNumericEditionActivity(getActivity(), externalUrl);
                }
                else {
                    startsArticlesActivity(v.getContext(), mCurrentSection, 0, mSectionLabel);
                }
            }
        }
    }

    /**
     * The OnRightSectionItemClickListener opens the article if clicked.
     */
    public class OnRightSectionItemClickListener implements AdapterView.OnItemClickListener {

        private DPISection mCurrentSection;
        private String mSectionLabel;

        OnRightSectionItemClickListener(DPISection currentSection, String sectionLabel) {
            mCurrentSection = currentSection;
            mSectionLabel = sectionLabel;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is passed as is, because the right section has no header article
            // to offset.
            startsArticlesActivity(view.getContext(), mCurrentSection, position, mSectionLabel);
        }
    }

    /********************************************************
     * OTHERS
     ********************************************************/

    /**
     * Defines a way to set the visibility of the picture of the header if the loading of the
     * picture succeeds or fail.
     */
    private class HeaderPictureLoadingListener implements ImageLoadingListener {

        /**
         * The header picture view whose visibility this listener controls.
         */
        private View mPicture;

        HeaderPictureLoadingListener(View picture) {
            mPicture = picture;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // nothing to do
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed load hides the picture so the header does not show an empty frame.
            mPicture.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A completed load keeps the picture visible only when an image URI is reported.
            if (imageUri != null) {
                mPicture.setVisibility(View.VISIBLE);
            }
            else {
                mPicture.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // nothing to do
        }
    }

}
