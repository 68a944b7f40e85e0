package com.telritec.mobile.news.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPIVideo;

/**
 * Plays the video passed in EXTRA__VIDEO: the provider's player page at the video's URL, in a web
 * view.
 */
public class PlayerActivity extends AppCompatActivity {

    public static String TAG = PlayerActivity.class.getSimpleName();

    public static final String EXTRA__VIDEO = "extra.video";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        DPIVideo video = getIntent().getParcelableExtra(EXTRA__VIDEO);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(video.getUrl());
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
