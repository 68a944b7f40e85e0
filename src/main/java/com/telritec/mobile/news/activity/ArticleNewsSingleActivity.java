/*
 * Turns an article link into a numeric node id, loads that article in the background and hands it
 * to the article screen. onCreate takes the URL from the intent data or from the extras, extracts
 * the id and restarts a loader. The loader callback reads mNodeId, so the id must be set before
 * the loader starts. On success the callback opens ArticlesNewsActivity with a one-item list and
 * finishes; on a null result it shows the no-content text. Back and home both go through menuHome.
 */
package com.telritec.mobile.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.factory.builder.DataProviderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.ToolbarHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity Link main news single.<br/>
 * @see com.telritec.mobile.news.activity.AbstractBaseActivity
 */
public class ArticleNewsSingleActivity extends AbstractBaseActivity {

    public  static String TAG                              = ArticleNewsSingleActivity.class.getSimpleName();

    /**
     * Sentinel ids returned by extractNewsIdFromWebUrl. A real match has at least three digits, so
     * it can never equal "-1" or "0".
     */
    private static final String NODE_ID__ERROR             = "-1";
    private static final String NODE_ID__NOT_FOUND         = "0";

    public  static final String EXTRA__ARTICLE_URL         = "extra.article_url";
    public  static final String EXTRA__COME_FROM_NOTIFICATION = "extra.come_from_notification";

    /**
     * Takes the first run of three or more digits between two slashes. For example,
     * "/news/12345/title" gives "12345", while "/news/12/title" gives no match.
     */
    private static final String PATTERN__NODE_ID           = "/(\\d{3,})/";
    private static final int LOADER__ARTICLE               = 21;

    private View mViewLoadingActivity;
    private TextView mTextViewNoContent;
    private String   mNodeId;
    private boolean  mIsNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View parent = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_article_news_single, false);
        mDrawerLayout.addView(parent, 0);

        mViewLoadingActivity = findViewById(R.id.progress_view);
        mTextViewNoContent = (TextView) findViewById(R.id.textView);

        Bundle extras = getIntent().getExtras();

        // Set when the screen is opened from a link. In that branch the extras are not read, so
        // mIsNotification stays false.
        String url = getIntent().getDataString();
        ToolbarHelper.setUniversalToolbarTheme(this, this.getSupportActionBar(), mToolbar, false, true);
        if (url != null) {
            mNodeId = extractNewsIdFromWebUrl(url);

            if (mNodeId.equals(NODE_ID__NOT_FOUND)) {
                cannotLoadArticle();
                return;
            }
        } else {
            if (extras != null) {
                mIsNotification = extras.getBoolean(EXTRA__COME_FROM_NOTIFICATION);
                url = extras.getString(EXTRA__ARTICLE_URL);
            }
            if (TextUtils.isEmpty(url)) {
                cannotLoadArticle();
                return;
            }
            mNodeId = extractNewsIdFromWebUrl(url);
            // Only reached for URLs passed in extras. A parse failure goes to the home screen, and
            // a URL with no id is opened in the web view.
            if (mNodeId.equals(NODE_ID__ERROR)) {
                // Redirect to Home activity
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                finish();
                return;
            } else if (mNodeId.equals(NODE_ID__NOT_FOUND)) {
                // Redirect to web view
                Intent i = new Intent(this, WebViewActivity.class);
                Bundle b = new Bundle();
                // Passes the original, unparsed URL so the web view can show the page itself.
                b.putString("extra.url", url);
                i.putExtras(b);
                startActivity(i);
                finish();
                return;
            }
        }

        // restartLoader drops any earlier loader with this id, so a new one is created from the
        // current mNodeId.
        getSupportLoaderManager().restartLoader(LOADER__ARTICLE, null, new ArticleLoaderCallback(this));
    }

    @Override
    public boolean menuHome() {

        // Closing an open drawer takes priority over leaving the screen.
        if (mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {

            mDrawerLayout.closeDrawer(mViewNavigationDrawer);

        } else if (mIsNotification) {
            // A launch from a notification opens the home screen; other launches simply finish.
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
        } else {
            finish();
        }

        return (true);
    }

    /**
     * Extract the news node id from a web URL
     * 
     * @param href web URL of the article
     * @return node id, NODE_ID__NOT_FOUND if none is found, NODE_ID__ERROR on failure
     */
    private static String extractNewsIdFromWebUrl(String href) {
        // Stays "0" when the pattern finds nothing in the URL.
        String nodeId = NODE_ID__NOT_FOUND;
        try {
            Pattern pattern = Pattern.compile(PATTERN__NODE_ID);
            Matcher matcher = pattern.matcher(href);
            // if an occurrence match in this string
            if (matcher.find()) {
                nodeId = matcher.group(1);
            }
        } catch (Exception e) {
            ExceptionHelper.handleException(TAG, e, true);
            // Any exception from compiling or matching is logged through ExceptionHelper and
            // reported as "-1".
            nodeId = NODE_ID__ERROR;
        }

        return nodeId;
    }

    /**
     * Display message error
     */
    private void cannotLoadArticle() {
        // Hides the progress view and shows the no-content text in its place.
        mViewLoadingActivity.setVisibility(View.GONE);
        mTextViewNoContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Sends back presses through the same drawer, notification and finish rules as the home
        // button.
        menuHome();
    }

    /**
     * Loader callback for loading a single article
     */
    private class ArticleLoaderCallback implements LoaderManager.LoaderCallbacks<DPIArticle> {
        private Context mContext;

        ArticleLoaderCallback(Context ctx) {
            this.mContext = ctx;
        }

        @Override
        public Loader<DPIArticle> onCreateLoader(int id, Bundle args) {
            // Reads the activity's mNodeId at the moment the loader is created.
            return new ArticleLoaderAsync(ArticleNewsSingleActivity.this, mNodeId);
        }

        @Override
        public void onLoadFinished(Loader<DPIArticle> loader, DPIArticle data) {
            // A null article from the data provider leaves the user on this screen with the error
            // text.
            if (data == null) {
                cannotLoadArticle();
            } else {
                // Wraps the single article in a list at position 0, so the article screen receives
                // a one-item list.
                Intent i = new Intent(ArticleNewsSingleActivity.this, ArticlesNewsActivity.class);
                ArrayList<DPIArticle> list = new ArrayList<DPIArticle>();
                list.add(data);
                i.putExtra("extra.article_position", 0);
                i.putExtra("extra.articles", list);

                // extra.is_link is false only for notification launches. It is true both for
                // external links and for extras without the notification flag.
                if (mIsNotification) {
                    i.putExtra("extra.is_link", false);
                } else {
                    i.putExtra("extra.is_link", true);
                }
                startActivity(i);
                // Finishes this screen so that back from the article does not return to this
                // screen.
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<DPIArticle> arg0) {
        }
    }

    private static class ArticleLoaderAsync extends AbstractAsyncTaskLoader<DPIArticle> {
        private Context mContext;
        private String mNodeId;

        ArticleLoaderAsync(Context context, String nodeId) {
            super(context);
            this.mContext = context;
            this.mNodeId = nodeId;
        }

        @Override
        public DPIArticle loadInBackground() {
            // Runs off the main thread, as AsyncTaskLoader does, and passes the stored node id to
            // the shared data provider.
            return DataProviderFactory.getInstance().getArticle(mContext, mNodeId);
        }
    }
}
