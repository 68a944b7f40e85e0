/*
 * Shows the menu's sections as pages of a ViewPager inside the navigation drawer layout.
 * Registered as the articles listener on create, it receives onGetMenu, which fills the pages from
 * the first group's children; statusUpdated, which toggles the toolbar progress bar for the
 * section on screen; and onClickSection, which either moves to a section in the current group or
 * builds a new adapter for another group. Page changes reach onSectionChangeListener through
 * OnSectionChangeListener. Intents carrying group and child positions select that section, and a
 * restart loads an interstitial ad when advertising is enabled.
 */
package com.telritec.mobile.news.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.telritec.mobile.common.animation.ZoomOutPageTransformer;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.DrawableHelper;
import com.telritec.mobile.common.listener.OnVisibilityFragmentPageChangeListener;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.widget.RegisteredFragmentVisibilityStatePagerAdapter;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.fragment.AbstractSectionFragment;
import com.telritec.mobile.news.interfaces.manager.IArticlesManager;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.ThemeManager;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.strategy.TemplateSectionStrategy;

import java.util.List;

/**
 * Home activity displaying the sections in a view pager, with the navigation drawer menu
 */
public class HomeActivity extends AbstractBaseActivity implements IArticlesManager {

    public static String TAG = HomeActivity.class.getSimpleName();

    /**
     * Extras read by onNewIntent; both must be present and neither may be -1 for a section to be
     * selected.
     */
    public static final String EXTRA__GROUP_POSITION = "extra.group_position";
    public static final String EXTRA__CHILD_POSITION = "extra.child_position";

    /**
     * Number of offscreen section fragments kept alive by the view pager
     */
    private static final int NBR_FRAGMENT_TO_KEEP_ALIVE = 3;

    private ViewPager mViewPager;

    /**
     * Replaced by onClickSection when a section from another group is chosen; the listener and
     * progress bar code read this field at call time, so they use the newest adapter.
     */
    private SectionsVisibilityFragmentPagerAdapter mSectionsFragmentPagerAdapter;

    private ProgressBar mProgressBarToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_home);
        mDrawerLayout.addView(mainView, 0);

        mViewPager = (ViewPager) mainView.findViewById(R.id.viewPager);
        mProgressBarToolbar = (ProgressBar) mToolbar.findViewById(R.id.progressBar_toolbar);

        // Created before registering with ArticlesManager so the manager's callbacks find an
        // adapter to fill.
        mSectionsFragmentPagerAdapter = new SectionsVisibilityFragmentPagerAdapter(this, getSupportFragmentManager());

        // From here the manager can call onGetMenu, statusUpdated and onClickSection on this
        // activity.
        ArticlesManager.registerIArticlesManager(this);

        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.addOnPageChangeListener(new OnSectionChangeListener());
        mViewPager.setAdapter(mSectionsFragmentPagerAdapter);

        // The limit of 3 offscreen pages is applied only from API level 19; below it the pager
        // keeps its default limit.
        if (Build.VERSION.SDK_INT >= 19) {
            mViewPager.setOffscreenPageLimit(NBR_FRAGMENT_TO_KEEP_ALIVE);
        }

        displayActionBarDrawerToggleIcon();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppManager.isFeatureAdvertisingEnabled(this)){
            // Default ad context, used when no fragment is registered for the current page.
            String wallyTagsContext = "/";
            if(mSectionsFragmentPagerAdapter != null && mViewPager != null) {
                // The fragment registered for the current page may be null if that page has not
                // been created yet.
                AbstractSectionFragment f = (AbstractSectionFragment) mSectionsFragmentPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
                if (f != null) {
                    wallyTagsContext = f.getWallyTagsContext();
                }
            }
            // Runs on each restart, that is each return to the activity after it was stopped.
            DFPManager.loadAd(this, getSupportLoaderManager(), DFPManager.AdType.INTERSTITIAL, DFPManager.AdPosition.INTERSTITIAL_INDEX, true, wallyTagsContext);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_accueil), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_accueil));
        AnalyticsManager.trackGemiusPage(this, getString(R.string.conf_analytics_gemius_track_homePage));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Numeric edition takes precedence: the kiosk item is set up only when there is no numeric
        // edition element, so at most one of the two items becomes visible.
        if (MenuManager.hasMenuElement(this, MenuManager.MenuContext.NUMERIC_EDITION)) {
            menu.findItem(R.id.actionNumericEdition).setVisible(true);
        } else if (MenuManager.hasMenuElement(this, MenuManager.MenuContext.KIOSK)) {
            DrawableHelper.tintMenuItemIcon(APIUpgradeHelper.getDrawable(this, R.drawable.ic_menu_toolbar_kiosk), ThemeManager.getToolbarMenuItemBackgroundColor(this), menu.findItem(R.id.actionNewspaper));
            menu.findItem(R.id.actionNewspaper).setVisible(true);
            if (AppManager.isFeatureNewsMenuNewspaperTitleDisplayed(this)) {
                // With the newspaper title feature on, the icon that was just tinted is removed
                // from the item.
                menu.findItem(R.id.actionNewspaper).setIcon(null);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home button toggles the navigation drawer rather than navigating up.
            return menuHome();
        } else if (id == R.id.actionNewspaper) {
            return menuNewspaper();
        } else if (id == R.id.actionNumericEdition) {
            return menuNumericEdition();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Open or close the navigationDrawer
     */
    @Override
    protected boolean menuHome() {
        if (mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
            mDrawerLayout.closeDrawer(mViewNavigationDrawer);
        } else {
            mDrawerLayout.openDrawer(mViewNavigationDrawer);
        }
        return true;
    }

    /**
     * Display the kiosk menu
     */
    private boolean menuNewspaper() {
        startActivity(new Intent(this, KioskActivity.class));
        return true;
    }

    /**
     * Display the numeric edition activity
     */
    private boolean menuNumericEdition() {
        startActivity(new Intent(this, NumericEditionActivity.class));
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA__GROUP_POSITION) && extras.containsKey(EXTRA__CHILD_POSITION)) {
            int groupPosition = extras.getInt(EXTRA__GROUP_POSITION);
            int childPosition = extras.getInt(EXTRA__CHILD_POSITION);
            // -1 in either extra means no section is to be selected.
            if (groupPosition != -1 && childPosition != -1) {
                onClickSection(groupPosition, childPosition);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mActionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with the new configuration.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Listener to close the drawer with the back button
     */
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise the activity finishes directly without
        // calling super.
        if (mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
            mDrawerLayout.closeDrawer(mViewNavigationDrawer);
        } else {
            finish();
        }
    }

    @Override
    public void onGetMenu() {
        // With no sections the pager keeps its current visibility; otherwise the first group's
        // children become the pages.
        if (MenuManager.getSections().size() != 0) {
            mViewPager.setVisibility(View.VISIBLE);
            mSectionsFragmentPagerAdapter.setSections(MenuManager.getSections().get(0).getChildren());
        }
    }

    @Override
    public void onClickSection(int group_position, int child_position) {
        if (MenuManager.getSections().size() != 0) {
            // Neither index is range-checked, so both must be valid in the menu's section tree.
            DPISection s = MenuManager.getSections().get(group_position).getChildren().get(child_position);
            // CHANGE_LEVEL (-1) here means the section is not in the current adapter's list, so it
            // belongs to another group.
            int previousSectionPosition = mSectionsFragmentPagerAdapter.getItemId(s);

            mDrawerLayout.closeDrawer(mViewNavigationDrawer);

            // When the section is not part of the current adapter, the adapter is replaced
            if (previousSectionPosition <= -1) {
                // We reset the adapter
                mSectionsFragmentPagerAdapter = null;
                mSectionsFragmentPagerAdapter = new SectionsVisibilityFragmentPagerAdapter(this, getSupportFragmentManager());
                mSectionsFragmentPagerAdapter.setSections(MenuManager.getSections().get(group_position).getChildren());
                // Detaching first makes the pager drop the old adapter before the new one is
                // attached.
                mViewPager.setAdapter(null);
                mViewPager.setAdapter(mSectionsFragmentPagerAdapter);
                // We reset the listener on page change because we change the adapter
                mViewPager.clearOnPageChangeListeners();
                // The page is set before the listener is added back, so this move does not reach
                // onPageSelected; onSectionChangeListener is called directly instead. Example:
                // choosing child 2 of group 1 while group 0 is shown builds an adapter of group
                // 1's children, selects page 2, then calls onSectionChangeListener(s, 1, 2).
                mViewPager.setCurrentItem(child_position, true);
                mViewPager.addOnPageChangeListener(new OnSectionChangeListener());
                onSectionChangeListener(s, group_position, child_position);
            } else {
                // Within the same group the registered page listener reports the change when the
                // page moves.
                mViewPager.setCurrentItem(child_position, true);
            }
        }
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.HOME;
    }

    @Override
    public void statusUpdated(DPISection section, ArticlesManager.SectionStatus status) {
        updateProgressBarToolbar(section, status);
    }

    /**
     * Applies the manager's current status of a section when it appears, since a status update may
     * have arrived while it was off screen.
     */
    public void sectionDisplayed(DPISection section) {
        updateProgressBarToolbar(section, ArticlesManager.getStatus(section));
    }

    /**
     * Listener notifying the activity when the displayed section changes
     */
    private class OnSectionChangeListener extends OnVisibilityFragmentPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            DPISection selectedSection = mSectionsFragmentPagerAdapter.getItemFromPosition(position);
            // indexOf gives -1 when the parent is not a top-level entry of the menu.
            int groupPosition = MenuManager.getSections().indexOf(selectedSection.getParent());
            onSectionChangeListener(selectedSection, groupPosition, position);
        }

        @Override
        public Fragment getCurrentFragment() {
            // Gives the fragment registered for the current page, which the base listener uses for
            // visibility changes.
            return mSectionsFragmentPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
        }
    }

    /**
     * Adapter of the viewPager that notify every article view fragment when the current fragment is visible or not
     */
    private class SectionsVisibilityFragmentPagerAdapter extends RegisteredFragmentVisibilityStatePagerAdapter {

        /**
         * Returned by getItemId for a section that is not in this adapter's list.
         */
        static final int CHANGE_LEVEL = -1;

        private Context mContext;

        private List<DPISection> mSections;

        SectionsVisibilityFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        void setSections(List<DPISection> sections) {
            mSections = sections;
            // Because getItemPosition returns POSITION_NONE, this notification makes the pager
            // rebuild every page for the new list.
            notifyDataSetChanged();
        }

        DPISection getItemFromPosition(int position) {
            return mSections.get(position);
        }

        public int getItemId(DPISection section) {
            // Gives the section's index in this adapter's list, or -1 when it belongs to another
            // group.
            return mSections.contains(section) ? mSections.indexOf(section) : CHANGE_LEVEL;
        }

        boolean isCurrentSectionDisplayed(DPISection s) {
            //noinspection SimplifiableIfStatement
            if ((null == s) || (null == mSections) || (null == mViewPager)) {
                return false;
            }
            // Compares with the section at the pager's current item; that index has to fall within
            // mSections.
            DPISection sectionDisplayed = mSections.get(mViewPager.getCurrentItem());
            return sectionDisplayed.equals(s);
        }

        @Override
        public AbstractSectionFragment getItem(int position) {
            // The fragment type for each section is chosen by TemplateSectionStrategy from the
            // section and its page position.
            return TemplateSectionStrategy.instantiateSectionFragment(mContext, mSections.get(position), position);
        }

        @Override
        public int getCount() {
            // Zero until setSections is called, so the pager stays empty before the menu arrives.
            return mSections != null ? mSections.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for every object makes the pager drop and recreate all pages after
            // notifyDataSetChanged, so a new section list replaces every fragment.
            return POSITION_NONE;
        }

    }

    /**
     * Only the displayed section controls the bar: DOWNLOADING shows it, IDLE hides it and any
     * other status leaves it as it is; updates for off-screen sections are ignored.
     */
    private void updateProgressBarToolbar(DPISection section, ArticlesManager.SectionStatus status) {
        if (mSectionsFragmentPagerAdapter.isCurrentSectionDisplayed(section)) {
            if (ArticlesManager.SectionStatus.DOWNLOADING == status) {
                mProgressBarToolbar.setVisibility(View.VISIBLE);
            } else if (ArticlesManager.SectionStatus.IDLE == status) {
                mProgressBarToolbar.setVisibility(View.GONE);
            }
        }
    }
}
