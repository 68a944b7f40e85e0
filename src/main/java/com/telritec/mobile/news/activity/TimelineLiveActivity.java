/*
 * Live timeline section screen: layout and content come from AbstractSectionActivity, and this
 * class only sets the toolbar title and tints the toolbar with the section's color. The toolbar
 * call runs after super.onCreate and reads the inherited mToolbar and mSection at that point.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;

public class TimelineLiveActivity extends AbstractSectionActivity {

    /* Debugging */
    public static String TAG = TimelineLiveActivity.class.getSimpleName();

    /***********************************************************************************************
     * Lifecycle
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set universal toolbar theme with the section color
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_timelineLiveActivity), mSection.getColor());
    }
}
