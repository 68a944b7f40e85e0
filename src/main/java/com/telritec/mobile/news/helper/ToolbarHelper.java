/*
 * Sets up a toolbar and its ActionBar, showing either the logo view or a title, and applies
 * background and status bar colors from ThemeManager. The shorter setUniversalToolbarTheme
 * overloads chain to the full one, passing null for the title and then for the template.
 */
package com.telritec.mobile.news.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.telritec.mobile.common.helper.ColorHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.manager.ThemeManager;

public class ToolbarHelper {

    /**
     * Displays the application logo in the {@link Toolbar}.
     *
     * @param toolbar   the {@link Toolbar} to setup
     * @param actionBar the {@link ActionBar} to setup
     */
    public static void displayToolbarLogo(Toolbar toolbar, ActionBar actionBar) {
        // The toolbar's own title is cleared in both display modes, so only the logo or the
        // ActionBar title shows.
        toolbar.setTitle("");
        //noinspection ConstantConditions
        actionBar.setDisplayShowTitleEnabled(false);
        // The toolbar layout must contain a view with id imageView_logo; otherwise findViewById
        // returns null and this line throws.
        toolbar.findViewById(R.id.imageView_logo).setVisibility(View.VISIBLE);
    }

    public static void displayToolbarTitle(Context context, Toolbar toolbar, ActionBar actionBar, String title) {
        toolbar.setTitle("");
        //noinspection ConstantConditions
        actionBar.setDisplayShowTitleEnabled(true);
        // Hides the logo so that only the ActionBar title is visible.
        toolbar.findViewById(R.id.imageView_logo).setVisibility(View.GONE);
        actionBar.setTitle(title);
        toolbar.setTitleTextColor(ThemeManager.getToolbarTitleFontColor(context));
    }

    public static void setUniversalToolbarTheme(Activity activity, ActionBar actionBar, Toolbar toolbar,
                                                boolean displayLogo, boolean enableDisplayHomeAsUp) {
        setUniversalToolbarTheme(activity, actionBar, toolbar, displayLogo, enableDisplayHomeAsUp, null);
    }

    public static void setUniversalToolbarTheme(Activity activity, ActionBar actionBar, Toolbar toolbar,
                                                boolean displayLogo, boolean enableDisplayHomeAsUp, @Nullable String title) {
        setUniversalToolbarTheme(activity, actionBar, toolbar, displayLogo, enableDisplayHomeAsUp, title, null);
    }

    public static void setUniversalToolbarTheme(Activity activity, ActionBar actionBar, Toolbar toolbar,
                                                boolean displayLogo, boolean enableDisplayHomeAsUp, @Nullable String title,
                                                @Nullable String template) {
        actionBar.setDisplayHomeAsUpEnabled(enableDisplayHomeAsUp);
        // The logo wins whenever displayLogo is true. A title is shown only when displayLogo is
        // false and title is not null; a null title falls back to the logo.
        if (displayLogo) {
            displayToolbarLogo(toolbar, actionBar);
        } else if (title != null) {
            displayToolbarTitle(activity, toolbar, actionBar, title);
        } else {
            displayToolbarLogo(toolbar, actionBar);
        }
        // The template is null when one of the shorter overloads was called.
        toolbar.setBackgroundColor(ThemeManager.getToolbarBackgroundColor(activity, template));

        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int statusColor = ThemeManager.getStatusBackgroundColor(activity, template);
            // The status color is darkened by ColorHelper.darkerColor with a factor of 0.7f before
            // it is applied.
            activity.getWindow().setStatusBarColor(ColorHelper.darkerColor(statusColor, 0.7f));
        }
    }

}
