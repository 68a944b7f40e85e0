/*
 * Shows the articles of one newspaper page as swipeable fragments, opening on the article that was
 * tapped. onCreate unpacks the page and a start index from a bundle nested under EXTRA__BUNDLE. It
 * titles the toolbar with the page's folder name and gives the page's article list to a
 * state-saving pager adapter, then selects the start index. When the bundle has no page, neither
 * the toolbar nor the adapter is set up.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.replica.REPArticle;
import com.telritec.mobile.news.entity.replica.REPPage;
import com.telritec.mobile.news.fragment.AbstractArticleDetailFragment;
import com.telritec.mobile.news.fragment.ArticleDetailTemplateReplicaFragment;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;

import java.util.List;

public class ArticlesReaderPageActivity extends AppCompatActivity {

    public static String TAG = ArticlesReaderPageActivity.class.getSimpleName();

    /**
     * Intent key for the bundle that carries "arg.page" and "arg.position". Callers build that
     * bundle themselves, as ArticlesReaderActivity does.
     */
    public static final String EXTRA__BUNDLE = "extra.bundle";

    private ViewPager mViewPager;
    private ArticlesVisibilityFragmentPagerAdapter mArticlesFragmentPagerAdapter;

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_reader_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // get bundle values
        Bundle bundleArgs = getIntent().getBundleExtra(EXTRA__BUNDLE);
        REPPage page = (REPPage) bundleArgs.getParcelable("arg.page");
        // Defaults to 0, the first article, when the key is absent.
        int position = bundleArgs.getInt("arg.position");

        if (page != null) {
            // activity title
            setSupportActionBar(toolbar);
            ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), toolbar, false, true, page.getFolderName());

            mArticlesFragmentPagerAdapter = new ArticlesVisibilityFragmentPagerAdapter(getSupportFragmentManager());
            // The adapter keeps the page's own list object, and a null list gives a count of 0.
            mArticlesFragmentPagerAdapter.setArticles(page.getArticles());

            mViewPager.setAdapter(mArticlesFragmentPagerAdapter);
            // Must come after setAdapter. With 8 articles and position 3, the pager opens on the
            // fourth article; ViewPager clamps a position that is out of range.
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onStart() {
        // Both analytics calls reuse the text-mode screen name that the page list screen also
        // sends.
        super.onStart();

        // analytics
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_journalTexteMode), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_journalTexteMode));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clean attributes
        mViewPager = null;
        mArticlesFragmentPagerAdapter = null;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                result = menuHome();
                break;
            default:
                result = false;
        }

        return result;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private boolean menuHome() {
        // Up finishes this activity and returns to the activity that launched it.
        finish();
        return true;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Inner Classes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Manages Articles fragment swipe
     */
    private class ArticlesVisibilityFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The page's articles, held as given; null until setArticles, and counted as 0 items while
         * null.
         */
        private List<REPArticle> mArticles;

        ArticlesVisibilityFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        ///////////////////////////////////////////////////////////////////////////
        // Override Methods
        ///////////////////////////////////////////////////////////////////////////

        @Override
        public AbstractArticleDetailFragment getItem(int position) {
            // Each fragment is built from the inner article object. This is called only for
            // positions below getCount, so mArticles is non-null here. The state adapter can call
            // it again for a page that it destroyed after it left the screen.
            return ArticleDetailTemplateReplicaFragment.newInstance(mArticles.get(position).getArticle());
        }

        @Override
        public int getCount() {
            return (mArticles != null) ? mArticles.size() : 0;
        }

        ///////////////////////////////////////////////////////////////////////////
        // Setter getters
        ///////////////////////////////////////////////////////////////////////////

        public void setArticles(List<REPArticle> articles) {
            mArticles = articles;
            // Notifies the pager so that getCount is read again; onCreate calls this before
            // setAdapter.
            notifyDataSetChanged();
        }
    }
}
