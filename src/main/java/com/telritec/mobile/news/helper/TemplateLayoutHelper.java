/*
 * Fills template views for articles and for the daily newspaper. displayPayingView first hides the
 * three logo views. It then shows the one chosen by AccessManagerFactory, but only for a paid
 * article with a non-empty title. displayDailyNewspaperView reads the daily newspaper's date,
 * thumbnail URL, on-disk flag and purchase flag from PreferencesManager. It uses them to fill a
 * date label, a thumbnail and a button that opens KioskActivity.
 */
package com.telritec.mobile.news.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.common.helper.ImageLoaderHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.KioskActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.factory.interfaces.IAccessManagerFactory;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TemplateLayoutHelper {

    /**
     * Puts six spaces before the title text.
     */
    private static final String SPACE_FORMAT = "      %s";

    public static void displayPayingView(DPIArticle article, TextView textViewTitle, View imageViewLeSoir, View imageViewUnion, View imageViewEstEclair) {
        // All three are hidden first, so a view reused for another article doesn't keep an earlier
        // logo.
        imageViewLeSoir.setVisibility(View.GONE);
        imageViewUnion.setVisibility(View.GONE);
        imageViewEstEclair.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(article.getTitle())) {
            // Free articles and empty titles leave every logo hidden. The LE_SOIR branch shows its
            // logo without changing the title text.
            if (!article.isFreeAccess()) {
                if (IAccessManagerFactory.PaidArticleLogo.LE_SOIR == AccessManagerFactory.getInstance().getPaidArticleLogo()) {
                    imageViewLeSoir.setVisibility(View.VISIBLE);
                } else if (IAccessManagerFactory.PaidArticleLogo.UNION == AccessManagerFactory.getInstance().getPaidArticleLogo()) {
                    // For example, "Budget" becomes "      Budget". The title view is only written
                    // in the UNION and EST_ECLAIR branches; otherwise its text is left as the
                    // caller set it.
                    textViewTitle.setText(String.format(SPACE_FORMAT, article.getTitle()));
                    imageViewUnion.setVisibility(View.VISIBLE);
                } else if (IAccessManagerFactory.PaidArticleLogo.EST_ECLAIR == AccessManagerFactory.getInstance().getPaidArticleLogo()) {
                    textViewTitle.setText(String.format(SPACE_FORMAT, article.getTitle()));
                    imageViewEstEclair.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static void displayDailyNewspaperView(final Context context, ImageView imageView, TextView textView, Button button) {
        long time = PreferencesManager.getPrefsNewspapersDailyNewspaperDate(context);
        String thumbnailUrl = PreferencesManager.getPrefsNewspapersDailyNewspaperFullUrl(context);

        // Does nothing unless all three views are given and either a date or a thumbnail URL is
        // stored. When only the URL is known, time 0 is formatted as the 1970 epoch date.
        if (imageView != null && textView != null && button != null
                && (time != 0 || thumbnailUrl != null)) {

            // date format
            textView.setText(String.format(AppManager.getLocale(), "%s", (new SimpleDateFormat("dd / MM / yyyy", AppManager.getLocale()).format(new Date(time)))));

            // display thumbnail
            ImageLoader.getInstance().displayImage(thumbnailUrl, imageView, ImageLoaderHelper.getBaseDisplayImageOptions());

            // kiosk activity
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity, which would otherwise throw.
                    Intent i = new Intent(context, KioskActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });

            // display button
            if (PreferencesManager.getPrefsNewspapersDailyNewspaperIsOnDisk(context)) {
                // Button text is chosen in priority order. "Read" is shown if the issue is on
                // disk. Otherwise "download" is shown if the user has SSO access rights or has
                // bought the issue. Otherwise "buy" is shown.
                button.setText(context.getString(R.string.templateDailyNewspaper_button_read));
            } else if (SSOManager.hasAccessRights() || PreferencesManager.getPrefsNewspapersDailyNewspaperIsPurchased(context)) {
                button.setText(context.getString(R.string.templateDailyNewspaper_button_download));
            } else {
                button.setText(context.getString(R.string.templateDailyNewspaper_button_buy));
            }
        }
    }

}
