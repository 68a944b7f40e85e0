/*
 * Shows a web page whose URL arrives in intent extras, adding the page layout to the inherited
 * drawer layout along with a progress bar and a no-connection panel. onCreate reads the URL,
 * title, menu context and broadcast flag from the extras, sets up the toolbar and refresh button,
 * and then calls loadWebView. The refresh button calls loadWebView again. loadWebView checks
 * connectivity, configures the WebView and starts the load, after which
 * ProgressLoadingWebChromeClient drives the progress bar. Back presses walk the WebView history
 * first, and onDestroy sends a local "broadcast.user_info" broadcast when the extras asked for it.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.dpi.MenuManager;

@SuppressLint({ "SetJavaScriptEnabled" })
public class WebViewActivity extends AbstractBaseActivity {

	public static String TAG = WebViewActivity.class.getSimpleName();

	public static final String EXTRA__URL = "extra.url";
	public static final String EXTRA__ACTIVITY_TITLE = "extra.activity_title";
	public static final String EXTRA__NEED_TO_SEND_BROADCAST_USER_INFOS = "extra.need_to_send_broadcast_user_infos";
	public static final String EXTRA__MENU_CONTEXT = "extra.menu_context";

	private WebView mWebView;
	private String mUrl;
	private ProgressBar mProgressBar;
	private MenuManager.MenuContext mMenuContext;
	private boolean mNeedToSendBroadcastUserInfo;
	private View mViewNoInternet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AppView
		View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_webview, false);
		// Adding at index 0 puts the page content first among the layout's children, so it is
		// drawn beneath the children already there.
		mDrawerLayout.addView(mainView, 0);

		// Views
		mWebView = (WebView) findViewById(R.id.webView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mViewNoInternet = findViewById(R.id.linearLayout_no_internet);
		// The layout may lack this button, so it is null-checked before a listener is attached.
		Button buttonRefresh = (Button) findViewById(R.id.button);

		String activityTitle = null;
		if (getIntent().getExtras() != null) {

			// mUrl stays null when no extras are passed, and loadWebView then shows the panel or
			// settings without loading anything.
			mUrl = getIntent().getExtras().getString(EXTRA__URL);

			if (getIntent().getExtras().containsKey(EXTRA__ACTIVITY_TITLE)) {
				activityTitle = getIntent().getExtras().getString(EXTRA__ACTIVITY_TITLE);
			}

			if (getIntent().getExtras().containsKey(EXTRA__MENU_CONTEXT)) {
				// The extra holds the enum ordinal, and values()[ordinal] turns it back into a
				// constant: 0 gives the first MenuContext. An int outside the enum's range throws
				// ArrayIndexOutOfBoundsException.
				mMenuContext = MenuManager.MenuContext.values()[getIntent().getExtras().getInt(EXTRA__MENU_CONTEXT)];
			}

			if (getIntent().getExtras().containsKey(EXTRA__NEED_TO_SEND_BROADCAST_USER_INFOS)) {
				mNeedToSendBroadcastUserInfo = getIntent().getExtras().getBoolean(EXTRA__NEED_TO_SEND_BROADCAST_USER_INFOS);
			}

		}

		// activityTitle is null here when the extra was absent.
		ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, activityTitle);

		if (buttonRefresh != null) {

			buttonRefresh.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Retries the whole check-and-load sequence, which lets the user recover once
					// the connection returns.
					loadWebView();
				}
			});

		}

		// progressBar
		mProgressBar.setMax(100);

		loadWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag is false unless the extra set it, so no broadcast is sent by default.
		if (mNeedToSendBroadcastUserInfo) {
			LocalBroadcastManager.getInstance(WebViewActivity.this).sendBroadcast(new Intent("broadcast.user_info"));
		}
	}

	@Override
	public void onBackPressed() {

		// backpress works in webview
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected MenuManager.MenuContext getMenuContext() {
		// Without a menu context extra, the base class decides the menu context.
		return mMenuContext != null ? mMenuContext : super.getMenuContext();
	}

	/*************************************************************************************************/
	/** METHODS **/
	/*************************************************************************************************/

	private void loadWebView() {

		// no internet connection
		if (!AppHelper.isNetworkConnection(this)) {

			// While offline nothing is loaded, and the WebView keeps whatever it showed before.
			mViewNoInternet.setVisibility(View.VISIBLE);

		} else {

			mViewNoInternet.setVisibility(View.GONE);

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// 50 means the page opens at 50 percent scale, combined with the wide viewport set
			// below.
			mWebView.setInitialScale(50);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			// Resets the bar so a reload starts from zero rather than from the previous load's
			// value.
			mProgressBar.setProgress(0);

			mWebView.setWebChromeClient(new ProgressLoadingWebChromeClient());
			// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
			// handing URLs to another app.
			mWebView.setWebViewClient(new WebViewClient());

			if (!TextUtils.isEmpty(mUrl)) {
				mWebView.loadUrl(mUrl);
			}
		}
	}

	/*************************************************************************************************/
	/** PRIVATE CLASSES **/
	/*************************************************************************************************/

	private class ProgressLoadingWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {

			// Shows the bar again when a new load starts after a previous one finished and hid it.
			if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
				mProgressBar.setVisibility(ProgressBar.VISIBLE);
			}
			
			mProgressBar.setProgress(progress);
			
			// Hides the bar once the load reports completion.
			if (progress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}

			super.onProgressChanged(view, progress);
		}

	}
}
