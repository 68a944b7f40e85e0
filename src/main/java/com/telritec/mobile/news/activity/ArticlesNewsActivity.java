package com.telritec.mobile.news.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.widget.RegisteredFragmentVisibilityStatePagerAdapter;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.adapter.ArticlesListAdapter;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.fragment.ArticleDetailTemplateGalleryFragment;
import com.telritec.mobile.news.fragment.ArticleDetailTemplateStandardFragment;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.interfaces.activity.IArticlesActivity;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import java.util.ArrayList;

/**
 * Shows one swipeable detail fragment per article, opening on EXTRA__ARTICLE_POSITION. The
 * articles come in EXTRA__ARTICLES, or else are those of EXTRA__SECTION loaded so far. On a tablet
 * in landscape the list stays on the right.
 */
public class ArticlesNewsActivity extends AbstractBaseActivity implements IArticlesActivity {

    public static String TAG = ArticlesNewsActivity.class.getSimpleName();

    public static final String EXTRA__SECTION = "extra.section";
    public static final String EXTRA__ARTICLES = "extra.articles";
    public static final String EXTRA__ARTICLE_POSITION = "extra.article_position";
    public static final String EXTRA__ARTICLE_PICTURE_POSITION = "extra.article_picture_position";
    public static final String EXTRA__ARTICLES_CONTEXT = "extra.articles_context";
    public static final String EXTRA__TOOLBAR_TITLE = "extra.toolbar_title";
    public static final String EXTRA__TOOLBAR_COLOR = "extra.toolbar_color";

    /**
     * Sent as its ordinal in EXTRA__ARTICLES_CONTEXT.
     */
    public enum ArticlesNewsActivityContext { NEWS, FAVORITES }

    private ViewPager mViewPager;
    private ArticlesNewsActivityContext mArticlesNewsActivityContext = ArticlesNewsActivityContext.NEWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_articles_news, false);
        mDrawerLayout.addView(mainView, 0);
        mViewPager = (ViewPager) mainView.findViewById(R.id.viewPager);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        DPISection section = extras.getParcelable(EXTRA__SECTION);
        ArrayList<DPIArticle> articles = extras.getParcelableArrayList(EXTRA__ARTICLES);
        if (articles == null) {
            articles = ArticlesManager.getAll(section);
        }
        mArticlesNewsActivityContext = ArticlesNewsActivityContext.values()[extras.getInt(EXTRA__ARTICLES_CONTEXT)];
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true,
                extras.getString(EXTRA__TOOLBAR_TITLE), extras.getString(EXTRA__TOOLBAR_COLOR));

        int position = extras.getInt(EXTRA__ARTICLE_POSITION);
        boolean isListArticlesOnTheRight = mIsTablet && getResources().getBoolean(R.bool.is_landscape);
        mViewPager.setAdapter(new ArticlesFragmentPagerAdapter(getSupportFragmentManager(), section, articles,
                position, extras.getInt(EXTRA__ARTICLE_PICTURE_POSITION, 0), isListArticlesOnTheRight));
        mViewPager.setCurrentItem(position);

        if (isListArticlesOnTheRight) {
            RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);
            ArticlesListAdapter adapter = new ArticlesListAdapter(this, getSupportLoaderManager(),
                    ArticlesListAdapter.ArticlesListAdapterContext.ARTICLE_DETAIL_TAB_LAND, section, 0);
            adapter.setIArticlesActivity(this);
            adapter.setArticles(articles);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return ArticlesNewsActivityContext.FAVORITES == mArticlesNewsActivityContext
                ? MenuManager.MenuContext.FAVORITES : MenuManager.MenuContext.NONE;
    }

    // IArticlesActivity

    @Override
    public void onItemClicked(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    /**
     * A gallery article gets the gallery template, opened on the picture position for the article
     * that was tapped; any other article gets the standard template.
     */
    private static class ArticlesFragmentPagerAdapter extends RegisteredFragmentVisibilityStatePagerAdapter {

        private final DPISection mSection;
        private final ArrayList<DPIArticle> mArticles;
        private final int mTappedPosition;
        private final int mPicturePosition;
        private final boolean mIsListArticlesOnTheRight;

        ArticlesFragmentPagerAdapter(FragmentManager fm, DPISection section, ArrayList<DPIArticle> articles,
                                     int tappedPosition, int picturePosition, boolean isListArticlesOnTheRight) {
            super(fm);
            mSection = section;
            mArticles = articles;
            mTappedPosition = tappedPosition;
            mPicturePosition = picturePosition;
            mIsListArticlesOnTheRight = isListArticlesOnTheRight;
        }

        @Override
        public Fragment getItem(int position) {
            DPIArticle article = mArticles.get(position);
            if (DPIArticle.Type.GALLERY == article.getType()) {
                return ArticleDetailTemplateGalleryFragment.newInstance(mSection, article,
                        position == mTappedPosition ? mPicturePosition : 0);
            }
            return ArticleDetailTemplateStandardFragment.newInstance(mSection, article, mIsListArticlesOnTheRight);
        }

        @Override
        public int getCount() {
            return mArticles.size();
        }
    }
}
