/*
 * Sends a link to the screen that should show it. redirect tests the URL against each destination
 * in a fixed order and starts the first that matches, so a URL that fits several rules goes to the
 * earliest one: single-article URLs first, then numeric editions, then the kiosk prefix, then the
 * in-app web view or, when that is not allowed, the system viewer.
 */
package com.telritec.mobile.news.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.ArticleNewsSingleActivity;
import com.telritec.mobile.news.activity.KioskActivity;
import com.telritec.mobile.news.activity.NumericEditionActivity;
import com.telritec.mobile.news.activity.WebViewActivity;
import com.telritec.mobile.news.app.AppManager;

public class UrlHelper {
    public static void redirect(Context context, String url, boolean webviewAvaiable) {
        // A null or empty link only shows an error toast, and no screen is started.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, context.getString(R.string.toast__link__error), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.containsFromArrayList(url, AppManager.getWebserviceSingleArticleReadableUrls(context))) {
            Intent i = new Intent(context, ArticleNewsSingleActivity.class);
            Bundle extras = new Bundle();
            extras.putString("extra.article_url", url);
            extras.putBoolean("extra.come_from_notification", false);
            i.putExtras(extras);
            // Each launch here adds NEW_TASK because the context may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (NumericEditionActivity.isNumericEditionUrl(context, url)) {
            Intent i = new Intent(context, NumericEditionActivity.class);
            i.putExtra("extra.url", url);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (url.startsWith(AppManager.getManifestIntentFilterKiosk(context))) {
            Intent i = new Intent(context, KioskActivity.class);
            Bundle extras = new Bundle();
            // The kiosk intent gets an empty bundle, so the URL is not passed on.
            i.putExtras(extras);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (webviewAvaiable) {
            Intent i = new Intent(context, WebViewActivity.class);
            Bundle extras = new Bundle();
            extras.putString("extra.url", url);
            i.putExtras(extras);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            // Android picks the app that handles this link, and this branch runs only when
            // webviewAvaiable is false.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
