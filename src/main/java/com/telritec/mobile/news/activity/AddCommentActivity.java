/*
 * Lets the user type a comment and post it for the item whose id arrives in EXTRA__NID. A button
 * tap bundles the id, the text and the current login token, then restarts a loader.
 * VDNAddCommentLoaderAsync calls DataProvider off the main thread and maps the outcome to a result
 * enum. VDNCommentLoaderCallback turns that enum into a toast and, on success, analytics events
 * and finish. After recreation, onCreate reattaches a callback to an existing loader so its result
 * is still delivered.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.webservice.DataProvider;

import java.io.IOException;

@SuppressLint("InflateParams")
public class AddCommentActivity extends AppCompatActivity {

    public  final static String EXTRA__NID         = "extra.nid";
    public        static String TAG                = AddCommentActivity.class.getSimpleName();
    /**
     * A single loader id is shared by the reattach in onCreate and the restart in the click
     * handler.
     */
    private final static int    LOADER__ADD_COMMENT = 1;

    private EditText mEditTextComment;

    /**
     * Null when the extras lack the id, in which case the click handler sends nothing.
     */
    private String mNid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mEditTextComment = (EditText) findViewById(R.id.editText);
        Button buttonAddComment = (Button) findViewById(R.id.button);

        Bundle bundle = getIntent().getExtras();

        // Without extras, the toolbar is not set up and the button gets no listener, so the screen
        // does nothing.
        if (bundle != null) {
            mNid = bundle.getString(EXTRA__NID);

            setSupportActionBar(toolbar);
            ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), toolbar, false, true, getString(R.string.activityTitle_addCommentActivity));

            buttonAddComment.setOnClickListener(new OnAddCommentListener());

            // initLoader runs only when a loader already exists, so it just reconnects a fresh
            // callback and onCreateLoader is not called. That matters because onCreateLoader reads
            // the bundle, which is null here.
            if (getSupportLoaderManager().getLoader(LOADER__ADD_COMMENT) != null) {
                getSupportLoaderManager().initLoader(LOADER__ADD_COMMENT, null, new VDNCommentLoaderCallback(this));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hamburger button on the header
        return item.getItemId() == android.R.id.home ? menuHome() : super.onOptionsItemSelected(item);
    }


    public boolean menuHome() {
        super.onBackPressed();
        return true;
    }

    /**
     * Outcome of one post. Each value maps to its own toast in onLoadFinished.
     */
    public enum VDNAddCommentResult {
        OK,
        ADD_COMMENT_ERROR,
        NETWORK_ERROR
    }

    /**
     * Declared static, so it holds no implicit reference to the activity and gets its context
     * through the constructor.
     */
    public static class VDNAddCommentLoaderAsync extends AbstractAsyncTaskLoader<VDNAddCommentResult> {

        /**
         * Bundle keys written by OnAddCommentListener and read back in onCreateLoader.
         */
        final static String ARG__NID     = "arg.nid";
        final static String ARG__CONTENT = "arg.content";
        final static String ARG__TOKEN   = "arg.token";

        private String mNid;
        private String mContent;
        private String mToken;

        VDNAddCommentLoaderAsync(Context context, String nid, String content, String token) {
            super(context);
            mNid = nid;
            mContent = content;
            mToken = token;
        }

        @Override
        public VDNAddCommentResult loadInBackground() {
            VDNAddCommentResult result;

            try {
                // Returns OK once the call completes. An IOException is logged and reported as
                // NETWORK_ERROR.
                DataProvider.addCommentToArticle(getContext(), mNid, mContent, mToken);
                result = VDNAddCommentResult.OK;
            }
            catch (IOException e) {
                ExceptionHelper.handleException(TAG, e, true);
                result = VDNAddCommentResult.NETWORK_ERROR;
            }

            return result;
        }
    }

    /**
     * An inner, non-static class, so onLoadFinished can call the activity's getString and finish.
     */
    private class VDNCommentLoaderCallback implements LoaderManager.LoaderCallbacks<VDNAddCommentResult> {

        /**
         * The activity in onCreate, or the clicked view's context in the click handler.
         */
        private Context mContext;

        VDNCommentLoaderCallback(Context context) {
            mContext = context;
        }

        @Override
        public Loader<VDNAddCommentResult> onCreateLoader(int i, Bundle bundle) {
            // Assumes a non-null bundle. restartLoader always passes argBundle, and the initLoader
            // call never reaches this method.
            String nid     = bundle.getString(VDNAddCommentLoaderAsync.ARG__NID);
            String content = bundle.getString(VDNAddCommentLoaderAsync.ARG__CONTENT);
            String token   = bundle.getString(VDNAddCommentLoaderAsync.ARG__TOKEN);

            return new VDNAddCommentLoaderAsync(mContext, nid, content, token);
        }

        @Override
        public void onLoadFinished(Loader<VDNAddCommentResult> addCommentLoader, VDNAddCommentResult result) {
            // loadInBackground always returns a non-null value, so the switch always has a case to
            // match.
            switch (result) {
                case OK:
                    Toast.makeText(mContext, R.string.toast__comment__add_succeeded, Toast.LENGTH_LONG).show();
                    AnalyticsManager.sendGAEvent(mContext, getString(R.string.analytics_event_category_news), getString(R.string.analytics_event_news_reagir), getString(R.string.analytics_event_news_reagir));
                    AnalyticsManager.trackXitiPage(mContext, getString(R.string.analytics_event_news_reagir));
                    // Only success closes the screen. On an error the typed text stays for another
                    // try.
                    finish();
                    break;
                case ADD_COMMENT_ERROR:
                    Toast.makeText(mContext, R.string.toast__comment__add_failed, Toast.LENGTH_LONG).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext, R.string.toast__network__no_connection, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<VDNAddCommentResult> loader) {
            // nothing
        }
    }

    private class OnAddCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // format never returns null, so the test below only rejects empty text, a missing
            // nid or a post still in flight. Whitespace-only text is still sent.
            String  content = String.format(AppManager.getLocale(), "%s", mEditTextComment.getText());

            if ((content != null && content.length() > 0) && mNid != null && !getSupportLoaderManager().hasRunningLoaders()) {
                // The token is read at tap time, so each post uses whatever CredentialsManager
                // holds at that moment.
                String token = CredentialsManager.getLoginToken();

                Bundle argBundle = new Bundle();
                argBundle.putString(VDNAddCommentLoaderAsync.ARG__NID, mNid);
                argBundle.putString(VDNAddCommentLoaderAsync.ARG__CONTENT, content);
                argBundle.putString(VDNAddCommentLoaderAsync.ARG__TOKEN, token);
                VDNCommentLoaderCallback loaderCallback = new VDNCommentLoaderCallback(view.getContext());
                // restartLoader drops any finished loader with this id and starts a new one with
                // these arguments, whereas initLoader would reuse the old result.
                getSupportLoaderManager().restartLoader(LOADER__ADD_COMMENT, argBundle, loaderCallback);
            }
        }
    }
}
