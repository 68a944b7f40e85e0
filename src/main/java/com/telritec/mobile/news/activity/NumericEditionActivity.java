package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 This Activity just displays the Numeric Edition.

 It only permits us to load the NumericEdition page and send the proper
 credentials together with the unit id.
 */
public class NumericEditionActivity extends AbstractBaseActivity {

    public static String TAG = NumericEditionActivity.class.getSimpleName();

    public static final String EXTRA__URL = "extra.url";

    private static final String STATE__IS_ROTATED = "state.is_rotated";

    private static final String DEFAULT_RETURN_URL = "http://plus.daily-news.example";

    private WebView mWebView;
    private View mViewLoadingActivity;

    private String mReturnPageUrl = DEFAULT_RETURN_URL;

    /**
     * The authenticationBroadcastReceiver is in charge to receive broadcast when the authentication succeed
     */
    private BroadcastReceiver mAuthenticationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Verify if the access rights are available and display the panel
            loadView();
        }
    };

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_numeric_edition, false);
        this.mDrawerLayout.addView(mainView, 0);

        mWebView = (WebView) mainView.findViewById(R.id.webView);
        mViewLoadingActivity = findViewById(R.id.progress_view);

        // Get return page from intent, needed to logged the user during the next login
        Bundle bundle = getIntent().getExtras();
        if (savedInstanceState != null && savedInstanceState.getString(STATE__IS_ROTATED) != null) {
            // Restore the return page from the current webview
            mReturnPageUrl = savedInstanceState.getString(STATE__IS_ROTATED);
        } else if (bundle != null && bundle.containsKey(EXTRA__URL)) {
            mReturnPageUrl = bundle.getString(EXTRA__URL);
        }

        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_numericEditionActivity));
        displayActionBarDrawerToggleIcon();

        loadView();

        // Register the mAuthenticationBroadcastReceiver to detect when the user is authenticated
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthenticationBroadcastReceiver, new IntentFilter("broadcast.user_info"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthenticationBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current webview url, used as return page after a rotation
        outState.putString(STATE__IS_ROTATED, mWebView.getUrl());
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.NUMERIC_EDITION;
    }

    /**
     * Check if the user is authenticated
     * <p/>
     */
    public void loadView() {
        //If the user is authenticated display the view
        if (SSOManager.hasAccessRights()) {
            //Display the view
            loadNumericEdition();
        } else {
            // Else ask user to be authenticated
            displayAuthenticationActivityView();
        }
    }

    /**
     * Display the AuthenticationActivity
     */
    public void displayAuthenticationActivityView() {
        Intent authenticationActivity = new Intent(this, AuthenticationActivity.class);

        // Put the Context of the calling activity, here KIOSK
        authenticationActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        authenticationActivity.putExtra("extra.authentication_context", AuthenticationActivity.AuthenticationContext.valueOf(AuthenticationActivity.AuthenticationContext.KIOSK.name()).ordinal());

        startActivity(authenticationActivity);
    }

    /**
     * Shortcut to start this activity
     *
     * @param context   The context, generally the calling Activity
     * @param returnUrl The return url when authentication is completed
     */
    public static void startsNumericEditionActivity(Context context, String returnUrl) {
        Intent intent = new Intent(context, NumericEditionActivity.class);
        intent.putExtra(EXTRA__URL, returnUrl);
        context.startActivity(intent);
    }

    /**
     * Check if the given url is a numeric edition url
     *
     * @return true if the given url is a numeric edition url
     */
    public static boolean isNumericEditionUrl(Context context, String url) {
        return url != null && url.startsWith(AppManager.getWebserviceNumericEditionUrl(context));
    }

    //region --- PRIVATE ---

    /**
     * Affect Javascript parameters in order to display Numeric Edition content
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadNumericEdition() {
        // Enable Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Allow Webview to zoom and zoom buttons
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Allow Webview to retrieve local files
        mWebView.getSettings().setAllowFileAccess(true);
        // Allow Webview to user Dom Storage
        mWebView.getSettings().setDomStorageEnabled(true);
        // Allow Webview to use app cache
        mWebView.getSettings().setAppCacheEnabled(true);
        // Clear cache
        mWebView.clearCache(true);

        mWebView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
        // Hide the loading view once the page is loaded
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mViewLoadingActivity.setVisibility(View.GONE);
            }
        });

        // Check if credentials are valid

        try {
            if (SSOManager.hasValidCredentials()) {
                String returnPage = mReturnPageUrl != null ? URLEncoder.encode(mReturnPageUrl, "UTF-8") : null;
                String params = String.format(mLocale, "%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", "unitId", "YOUR_UNIT_ID", "login", URLEncoder.encode(CredentialsManager.getLogin(), "UTF-8"), "password", URLEncoder.encode(CredentialsManager.getPassword(), "UTF-8"), "rememberme", "1", "returnPage", returnPage);
                mWebView.postUrl("https://login.daily-news.example/html/login", params.getBytes());
            } else {
                mWebView.loadUrl(UrlBuilderFactory.getInstance().getNumericEditionUrl());
            }
        } catch (UnsupportedEncodingException e) {
            // This exception will never occur as the string UTF-8 is constant
            ExceptionHelper.handleException(TAG, e, true);
        }
    }
    //endregion
}
