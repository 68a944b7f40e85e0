/*
 * Shows one settings page at a time in content_frame: the main list or one of the font, storage
 * and NUGG_AD sub-pages, all chosen by displayScreen. The current page is kept in
 * mCurrentSettingsScreen, saved to the bundle and restored in onCreate. Back on a sub-page returns
 * to the main page instead of leaving the activity.
 */
package com.telritec.mobile.news.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.fragment.SettingsFontFragment;
import com.telritec.mobile.news.fragment.SettingsFragment;
import com.telritec.mobile.news.fragment.SettingsNuggAdFragment;
import com.telritec.mobile.news.fragment.SettingsStorageFragment;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.dpi.MenuManager;

/**
 * This is the activity receiving the settings screen. It uses the "/fragment/SettingsFragment" fragment
 *
 */
public class SettingsActivity extends AbstractBaseActivity {
    /**
     * Stored in the state bundle as a Serializable, which enum values are.
     */
    public enum SettingsScreen {
        DEFAULT,
        FONT,
        STORAGE,
        NUGG_AD
    }

    public static String TAG = SettingsActivity.class.getSimpleName();
    private static final String STATE_SETTINGS_SCREEN = "settings_screen";
    private SettingsScreen mCurrentSettingsScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_settings, false);
        // The content is inserted at index 0, so it comes before any other children already in the
        // drawer layout.
        mDrawerLayout.addView(mainView, 0);
        displayActionBarDrawerToggleIcon();

        SettingsScreen screen = SettingsScreen.DEFAULT;
        if (savedInstanceState != null) {
            Object saved = savedInstanceState.getSerializable(STATE_SETTINGS_SCREEN);
            // The instanceof test also rejects null, so a missing or mismatched saved value falls
            // back to DEFAULT.
            if (saved instanceof SettingsScreen) screen = (SettingsScreen) saved;
        }
        displayScreen(screen);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_SETTINGS_SCREEN, mCurrentSettingsScreen);
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.SETTINGS;
    }

    @Override
    public void onBackPressed() {
        if (SettingsScreen.DEFAULT != mCurrentSettingsScreen) {
            displayScreen(SettingsScreen.DEFAULT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The replace is committed without a back stack entry, so Back is handled by onBackPressed
     * instead of the fragment manager. Only the default page asks the toolbar for the drawer icon.
     */
    public void displayScreen(SettingsScreen settingsScreen) {
        boolean showDrawerIcon = false;
        Fragment fragment;
        String activityTitle;
        // Recorded before the switch so that onSaveInstanceState and onBackPressed see the page
        // that is about to be shown.
        mCurrentSettingsScreen = settingsScreen;

        switch (settingsScreen) {
            case FONT:
                fragment = SettingsFontFragment.newInstance();
                activityTitle = getString(R.string.settingsFragment_preference_font);
                break;
            case STORAGE:
                fragment = SettingsStorageFragment.newInstance();
                activityTitle = getString(R.string.settingsFragment_preference_storage);
                break;
            case NUGG_AD:
                fragment = SettingsNuggAdFragment.newInstance(); activityTitle = getString(R.string.settingsFragment_preference_nuggAd);
                break;
            default:
                fragment = SettingsFragment.newInstance();
                showDrawerIcon = true;
                activityTitle = getString(R.string.activityTitle_settingsActivity);
                break;
        }
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, showDrawerIcon, activityTitle);
        if (showDrawerIcon) displayActionBarDrawerToggleIcon();
    }
}
