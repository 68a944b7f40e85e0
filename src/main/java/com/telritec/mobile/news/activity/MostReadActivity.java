/*
 * Shows the most-read section on the shared section screen, with its own toolbar title and the
 * drawer toggle.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.dpi.MenuManager;

public class MostReadActivity extends AbstractSectionActivity {

    public static String TAG = MostReadActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_mostReadActivity));
        displayActionBarDrawerToggleIcon();
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        // This context tells the shared menu which entry belongs to this screen.
        return MenuManager.MenuContext.MOST_READ;
    }

}
