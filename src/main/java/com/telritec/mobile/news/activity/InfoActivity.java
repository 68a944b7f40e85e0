/*
 * Loads the page whose URL comes in the intent extras into a WebView and uses the label extra as
 * the toolbar title. Both extras must be non-empty; otherwise neither the title is set nor any
 * page loaded. Each start reports the screen to analytics under the generic other-screens name.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;

@SuppressLint("InflateParams")
/**
 * Activity that displays the page at the given url in a WebView
 */
public class InfoActivity extends AbstractBaseActivity {

    public static String TAG = InfoActivity.class.getSimpleName();

    /**
     * Keys read in onCreate; missing or empty values leave the WebView blank.
     */
    public static final String EXTRA__URL = "extra.url";
    public static final String EXTRA__LABEL = "extra.label";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_info, false);
        mDrawerLayout.addView(mainView, 0);

        WebView webView = (WebView) findViewById(R.id.webView);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString(EXTRA__URL);
            String label = extras.getString(EXTRA__LABEL);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(label)) {
                ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, label);

                WebSettings settings = webView.getSettings();
                // The single-column layout places the page's content in one column the width of
                // the view.
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, including returns from the background, not only on first creation.
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_autres), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_autres));
    }
}
