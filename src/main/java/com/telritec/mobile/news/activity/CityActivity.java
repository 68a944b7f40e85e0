/*
 * Section screen whose toolbar is titled with a city name taken from the launch intent, and whose
 * menu context is city search.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;

import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.dpi.MenuManager;

/**
 * City activity
 */
public class CityActivity extends AbstractSectionActivity {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    public static String TAG = CityActivity.class.getSimpleName();
    /**
     * Extra holding the toolbar title. getString returns null when the key is missing, and that
     * null is passed on as the title.
     */
    public static final String EXTRA__CITY_TITLE = "extra.city_title";


    ///////////////////////////////////////////////////////////////////////////
    // Life cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get bundle
        Bundle extras = getIntent().getExtras();
        String cityTitle = extras.getString(EXTRA__CITY_TITLE);

        // Applies the toolbar theme with the city name as the title, on the inherited mToolbar,
        // after the base class's onCreate.
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, cityTitle);
    }


    ///////////////////////////////////////////////////////////////////////////
    // AbstractActivity override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        // Reports CITY_SEARCH when the base class asks for this screen's menu context.
        return MenuManager.MenuContext.CITY_SEARCH;
    }
}
