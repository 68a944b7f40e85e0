/*
 * Shows a section's articles as a grid of picture tiles, and tapping a tile opens the article
 * activity at that position. The class fills the AbstractSectionFragment hooks. It inflates the
 * layout and registers its container, loading, no-content and swipe views under key 0. It finds
 * the grid and refresh button, then creates the adapter. loadView asks for articles, and
 * onTemplateDisplayed puts the result into the adapter. Because mAdapter is created only in
 * configureTemplateView, that hook has to run before any onTemplateDisplayed call. The ad hooks
 * are empty, and there is a single child section, at position 0.
 */
package com.telritec.mobile.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.ArticlesNewsActivity;
import com.telritec.mobile.news.adapter.BaseArticlesAdapter;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SectionTemplateGalleryFragment extends AbstractSectionFragment {

    public static String TAG = SectionTemplateGalleryFragment.class.getSimpleName();

    private GridView mGridView;
    private GalleryAdapter mAdapter;
    private Button mButtonRefreshSectionAfterInternetAvailable;

    public static SectionTemplateGalleryFragment newInstance(DPISection section) {
        final SectionTemplateGalleryFragment f = new SectionTemplateGalleryFragment();

        final Bundle args = new Bundle();
        args.putParcelable("arg.section", section);
        f.setArguments(args);

        return f;
    }

    @Override
    void onPrepare() {

    }

    @Override
    public void inflateMainView(LayoutInflater inflater, ViewGroup container) {
        mMainView = inflater.inflate(R.layout.fragment_section_template_gallery, container, false);
    }

    @Override
    public void initRequiredViews() {
        // All four views go under key 0, the position that getChildSectionPosition returns,
        // because the gallery has only one section.
        mViewsArticlesContainer.put(0, mMainView.findViewById(R.id.frameLayout));
        mViewsArticlesLoading.put(0, mMainView.findViewById(R.id.progress_view));
        mViewsArticlesNoContent.put(0, mMainView.findViewById(R.id.linearLayout_no_internet));
        mSwipeRefreshLayouts.put(0, (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout));
    }

    @Override
    public void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGridView = (GridView) mMainView.findViewById(R.id.gridView);
        // The button is looked up inside the no-internet layout, so the id resolves to the refresh
        // button in that container.
        mButtonRefreshSectionAfterInternetAvailable = (Button) mMainView.findViewById(R.id.linearLayout_no_internet).findViewById(R.id.button_refresh_no_internet);
    }

    @Override
    public void configureTemplateView() {
        mAdapter = new GalleryAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        // The listener captures the activity and mMainSection as they are at this point, so it
        // does not follow any later change to mMainSection.
        mGridView.setOnItemClickListener(new OnItemGalleryClickListener(getActivity(), mMainSection));
        mButtonRefreshSectionAfterInternetAvailable.setOnClickListener(new OnRefreshSectionAfterInternetBecomesAvailable());
    }

    @Override
    public void loadView() {
        loadArticles(0, 0, true);
    }

    @Override
    public void onTemplateDisplayed(ArrayList<DPIArticle> articles, int sectionPosition, int page, boolean isFromCache) {
        // The adapter's whole list is replaced with each result, whatever the position, page or
        // cache flag.
        mAdapter.setArticles(articles);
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

    @Override
    void refreshDailyNewspaperView() {
        // Useless in this section
    }

    @Override
    int getCountAdapterItems(int sectionPosition) {
        // Returns 0 while the adapter does not yet exist, before configureTemplateView has run.
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    int getChildSectionPosition() {
        return 0;
    }

    /**
     * Static, so it holds only the context and section given to it and no reference to the
     * fragment.
     */
    private static class OnItemGalleryClickListener implements AdapterView.OnItemClickListener {

        private Context mContext;
        private DPISection mSection;

        OnItemGalleryClickListener(final Context context, final DPISection section) {
            super();

            mContext = context;
            mSection = section;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The grid position becomes the start position in ArticlesNewsActivity, and the
            // section label becomes its toolbar title. Grid positions match adapter indices, so
            // the tapped tile's article is opened.
            final Intent i = new Intent(mContext, ArticlesNewsActivity.class);
            final Bundle extras = new Bundle();
            extras.putParcelable("extra.section", mSection);
            extras.putString("extra.toolbar_title", mSection.getLabel());
            extras.putInt("extra.article_position", position);
            i.putExtras(extras);
            mContext.startActivity(i);
        }

    }

    /**
     * Binds each article to a tile holding its first picture, the picture count, the date and the
     * title.
     */
    private static class GalleryAdapter extends BaseArticlesAdapter {

        GalleryAdapter(final Activity activity) {
            super(activity);
        }

        @Override
        public BaseArticleViewHolder getViewHolder() {
            return new ViewHolderGallery();
        }

        @Override
        public int getItemResId() {
            return R.layout.item_section_template_gallery_article;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // If getItem returns null, convertView is returned unchanged and nothing is bound.
            final DPIArticle article = getItem(position);
            if (article != null) {
                ViewHolderGallery viewHolder;

                if (convertView == null) {
                    // With no row to recycle, the base getView builds a new row. A holder for the
                    // four views is then stored in its tag, and recycled rows read that holder
                    // back.
                    convertView = super.getView(position, null, parent);

                    viewHolder = new ViewHolderGallery();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_picture);
                    viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
                    viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    viewHolder.textViewNumberOfPictures = (TextView) convertView.findViewById(R.id.textView_nbr_pictures);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolderGallery) convertView.getTag();
                }

                // The position and list are set on every bind, because a recycled row can now
                // stand for a different article.
                viewHolder.articlePosition = position;
                viewHolder.articles = mArticles;

                // Pictures
                if (article.getPictures() != null && article.getPictures().size() > 0 && article.getPictures().get(0).isValidUrl()) {
                    final String url = article.getPictures().get(0).getUrlMedium();
                    ImageLoader.getInstance().displayImage(url, viewHolder.imageView, mDisplayImageOptions);
                    viewHolder.textViewNumberOfPictures.setText(String.format(AppManager.getLocale(), mActivity.getString(R.string.itemArticleGallery_numberOfPictures), article.getPictures().size()));
                } else {
                    viewHolder.imageView.setImageBitmap(null);
                    viewHolder.textViewNumberOfPictures.setText(null);
                }

                // Date
                if (article.getPublicationDate() != null) {
                    // Shown as day/month/four-digit year in the app locale. A missing date clears
                    // the field for the same recycling reason.
                    viewHolder.textViewDate.setText(new SimpleDateFormat("dd/MM/yyyy", AppManager.getLocale()).format(article.getPublicationDate()));
                } else {
                    viewHolder.textViewDate.setText(null);
                }

                // Title
                if (!TextUtils.isEmpty(article.getTitle())) {
                    viewHolder.textViewTitle.setText(article.getTitle());
                } else {
                    viewHolder.textViewTitle.setText(null);
                }
            }

            return convertView;
        }

        // ViewHolder Item
        private class ViewHolderGallery extends BaseArticleViewHolder {
            /**
             * These views are looked up once per new row and reused on every later bind of that
             * row.
             */
            private ImageView imageView;
            private TextView textViewNumberOfPictures;
            private TextView textViewDate;
            private TextView textViewTitle;

            private ViewHolderGallery() {
                super();
            }
        }

    }

}
