/*
 * Shows an article's comments in one of two ways, chosen by AppManager's Facebook comments feature
 * flag. With the flag on, a WebView loads the Facebook comments URL built for the article.
 * Otherwise the comments passed in the intent are listed in a RecyclerView through
 * CommentsAdapter, with an add-comment button and an article header added on smartphones. The same
 * flag picks the layouts returned by getSmartphoneLayoutResId and getPopupLayoutResId, so the
 * views onCreate looks up follow the same choice.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.adapter.CommentsAdapter;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIComment;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.manager.SSOManager;

import java.util.List;

/**
 * Comments display activity
 */
@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
public class CommentsActivity extends AbstractAdaptivePopupActivity {

    public static String TAG = CommentsActivity.class.getSimpleName();

    // A desktop browser user agent that the comments WebView sends in place of its default one.
    public static final String FACEBOOK_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.94 Safari/537.36";

    // Extra keys
    public static final String EXTRA__ARTICLE = "extra.article";
    public static final String EXTRA__SECTION = "extra.section";
    public static final String EXTRA__COMMENTS = "extra.comments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Get bundle
        Bundle extras = getIntent().getExtras();

        // Get article
        final DPIArticle article = extras.getParcelable(EXTRA__ARTICLE);


        // --- Facebook comments ----------------------------------------------------------------------------------------
        if (AppManager.isFeatureArticleDetailFacebookCommentsEnabled(this)) {
            // Get views
            final WebView webViewFacebook = (WebView) getMainView().findViewById(R.id.webView);
            // onPageFinished later hides this progress view and shows the WebView, so the loading
            // indicator stays up until the first page completes.
            final View viewLoadingActivity = getMainView().findViewById(R.id.progress_view);

            // Build facebook comments url
            final String commentsUrl = UrlBuilderFactory.getInstance().getFacebookCommentsUrl(article, -1);

            // Only when webView isn't null
            if (webViewFacebook != null) {

                // Set Webview client
                webViewFacebook.setWebViewClient(new WebViewClient() {
                    // Runs after every page that finishes loading in this WebView, not only the
                    // first one. Whenever the finished URL contains connect/window_comm.php, the
                    // article's comments URL is loaded again.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Hide loading
                        viewLoadingActivity.setVisibility(View.GONE);
                        webViewFacebook.setVisibility(View.VISIBLE);

                        // Navigate to comment url
                        if (url.contains("connect/window_comm.php")) {
                            view.loadUrl(commentsUrl);
                        }
                    }
                });

                // Get settings and set Facebook user agent
                webViewFacebook.getSettings().setJavaScriptEnabled(true);
                // All settings, including JavaScript and the user agent, are applied before
                // loadUrl so that the very first request already uses them; the class-level
                // SuppressLint covers the SetJavaScriptEnabled warning.
                webViewFacebook.getSettings().setSupportZoom(false);
                webViewFacebook.getSettings().setBuiltInZoomControls(true);
                webViewFacebook.getSettings().setUserAgentString(FACEBOOK_USER_AGENT);

                // Load
                webViewFacebook.loadUrl(commentsUrl);
            }
        }
        // --- Comments list ----------------------------------------------------------------------------------------
        else {

            // Get comments extra
            final List<DPIComment> comments = extras.getParcelableArrayList(EXTRA__COMMENTS);

            // Get recycle view
            RecyclerView recyclerView = (RecyclerView) getMainView().findViewById(R.id.recyclerView);

            // --- Prepare Adapter properties
            // --- Default context = Smartphone
            CommentsAdapter.CommentsAdapterContext adapterContext = CommentsAdapter.CommentsAdapterContext.SMARTPHONE;

            // --- Handle smartphone-specific elements
            if (mIsSmartphone) {

                // Get add comment button
                Button buttonAddComment = (Button) findViewById(R.id.button);
                // The listener keeps the article even when it is null, in which case onClick
                // returns without acting.
                buttonAddComment.setOnClickListener(new OnAddCommentClickListener(article));

                // Add article properties
                if (article != null && article.getPublicationDate() != null) {
                    // The date line joins the formatted publication date and the app name with a
                    // comma, formatted in AppManager's locale; a missing article or date hides the
                    // view instead.
                    TextView textViewDate = ((TextView) findViewById(R.id.textView_date));
                    textViewDate.setText(String.format(AppManager.getLocale(), "%s, %s", article.getPublicationDateFormated(), getString(R.string.app_name)));
                } else {
                    findViewById(R.id.textView_date).setVisibility(View.GONE);
                }
                if (article != null && !TextUtils.isEmpty(article.getTitle())) {
                    ((TextView) findViewById(R.id.textView_title)).setText(APIUpgradeHelper.fromHtml(article.getTitle()));
                } else {
                    // A missing or empty title hides the title view; a present title may contain
                    // HTML and is rendered through fromHtml.
                    findViewById(R.id.textView_title).setVisibility(View.GONE);
                }
            } else {
                // Tablet context
                adapterContext = CommentsAdapter.CommentsAdapterContext.TABLET;
            }

            // Setup recycle view
            recyclerView.setHasFixedSize(true);

            // A vertical linear layout lays the comments out one under another; setHasFixedSize
            // tells RecyclerView that content changes do not resize the view itself.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);

            // Get comments adapter
            CommentsAdapter adapterComments = new CommentsAdapter(this, adapterContext);
            // The list from the intent goes straight to the adapter and is null when the extra is
            // absent.
            adapterComments.setComments(comments);

            // Set adapter
            recyclerView.setAdapter(adapterComments);
        }
    }

    // Abstract methods
    @Override
    int getSmartphoneLayoutResId() {
        // Reads the same feature flag as onCreate, so the smartphone layout contains either the
        // WebView or the RecyclerView that onCreate looks for.
        return AppManager.isFeatureArticleDetailFacebookCommentsEnabled(this) ? R.layout.activity_comments_facebook : R.layout.activity_comments_connect;
    }

    @Override
    int getPopupLayoutResId() {
        // The popup layout follows the same flag, which keeps onCreate's view lookups valid in
        // popup mode as well.
        return AppManager.isFeatureArticleDetailFacebookCommentsEnabled(this) ? R.layout.include_popup_comments_facebook : R.layout.include_popup_comments_connect;
    }

    @Override
    int getActivityTitleResId() {
        return R.string.activityTitle_commentsActivity;
    }

    @Override
    int getBackgroundColorResId() {
        return R.color.default_bg;
    }

    @Override
    boolean hasDefaultPopupPadding() {
        // Asks the base activity to apply its default padding around the popup content.
        return true;
    }

    // -----------------------------------------------------------------------
    // Callbacks
    // -----------------------------------------------------------------------

    // --- OnClickListener for add comment button ---

    private class OnAddCommentClickListener implements View.OnClickListener {

        // Member variables
        private DPIArticle mArticle;

        OnAddCommentClickListener(DPIArticle article) {
            mArticle = article;
        }

        /**
         * Checks run in order: article present, network connection, then valid SSO credentials. A
         * null article ends silently, no network ends with a toast, missing credentials give a
         * toast and open AuthenticationActivity, and only when all checks pass does
         * AddCommentActivity open.
         */
        @Override
        public void onClick(View v) {

            // Nothing to comment on without an article
            if (mArticle == null) {
                return;
            }

            // Check network connection
            if (AppHelper.isNetworkConnection(v.getContext())) {
                // Check if has credentials
                if (SSOManager.hasValidCredentials()) {
                    // Move to Add comment activity
                    Intent intent = new Intent(v.getContext(), AddCommentActivity.class);
                    Bundle extras = new Bundle();

                    // Only the article id is handed to AddCommentActivity.
                    extras.putString("extra.nid", mArticle.getId());

                    // Add extra to intent and launch activity
                    intent.putExtras(extras);
                    startActivity(intent);

                } else {
                    // --- No credentials
                    Toast.makeText(v.getContext(), getString(R.string.toast__comment__no_credentials), Toast.LENGTH_LONG).show();

                    // Move to authentication activity
                    startActivity(new Intent(v.getContext(), AuthenticationActivity.class));
                }
            } else {
                // Display no connection message
                Toast.makeText(v.getContext(), getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

}
