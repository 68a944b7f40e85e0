/*
 * Gallery screen built on the shared section activity; it sets the gallery title and drawer toggle
 * on the toolbar and reports the GALLERY menu context.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.dpi.MenuManager;

public class GalleryActivity extends AbstractSectionActivity {

    public static String TAG = GalleryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_galleryActivity));
        displayActionBarDrawerToggleIcon();
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.GALLERY;
    }
}
