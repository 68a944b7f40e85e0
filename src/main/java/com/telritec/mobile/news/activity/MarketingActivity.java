/*
 * Shows the subscription offer screen, with the monthly price in a text view, an HTML offer page
 * from the app assets in a web view, and two buy buttons. The abstract getters give the base
 * adaptive popup activity its layouts, title, background and padding, and the main view it builds
 * is then searched for these views. Each view is looked up and used only when the main view and
 * that view both exist.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.util.AndroidAssetsUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.manager.PreferencesManager;

public class MarketingActivity extends AbstractAdaptivePopupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button button1 = null;
        Button button2 = null;
        TextView textView = null;
        WebView webView = null;

        if (getMainView() != null) {
            button1 = (Button) getMainView().findViewById(R.id.button1);
            button2 = (Button) getMainView().findViewById(R.id.button2);
            textView = (TextView) getMainView().findViewById(R.id.textView);
            webView = (WebView) getMainView().findViewById(R.id.webView);
        }

        if (textView != null) {
            // The stored price string is read as HTML, so any markup it contains is rendered in
            // the text view rather than shown as raw tags.
            textView.setText(APIUpgradeHelper.fromHtml(String.format(AppManager.getLocale(), "%s", PreferencesManager.getPrefsInAppPurchaseSubscriptionMonthPriceString(this))));
        }

        if (webView != null) {
            // The charset is given in the MIME type, so the asset page's non-ASCII text displays
            // correctly even though the encoding argument is null.
            webView.loadData(AndroidAssetsUtils.getStringFromAsset(getResources().getAssets(), "marketing/offer_detail.html"), "text/html; charset=UTF-8", null);
        }

        if (button1 != null && button2 != null) {
            button1.setOnClickListener(new OnButtonBuyClickListener());
            button2.setOnClickListener(new OnButtonBuyClickListener());
        }

    }

    @Override
    int getSmartphoneLayoutResId() {
        return R.layout.activity_marketing;
    }

    @Override
    int getPopupLayoutResId() {
        return R.layout.include_marketing_detail;
    }

    @Override
    int getActivityTitleResId() {
        return R.string.activityTitle_marketingActivity;
    }

    @Override
    int getBackgroundColorResId() {
        return R.color.default_bg;
    }

    @Override
    boolean hasDefaultPopupPadding() {
        return true;
    }

    /**************************************************************
     * INNER CLASS: OnButtonBuyClickListener
     **************************************************************/
    private class OnButtonBuyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // No purchase action is performed
        }
    }

}
