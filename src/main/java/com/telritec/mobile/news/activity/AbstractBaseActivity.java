/*
 * Base activity for screens that have a navigation drawer. The drawer has three parts: a header
 * with the main menu and login state, an expandable list of sections, and a footer with logout and
 * the app version. onCreate looks up the views, configures the managers and listeners, and starts
 * the menu loader from cache. MenuLoaderCallback then falls back to the network or refreshes from
 * it, and passes the section list to callbackMenu, which fills NavigationDrawerSectionsAdapter and
 * expands every group. Subclasses pick their MenuContext through getMenuContext, and that choice
 * decides whether a section click updates the screen in place or relaunches HomeActivity. The
 * toolbar title is kept in a static field shared by all instances, so the drawer toggle can swap
 * logo and title across screens.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.util.AlertDialogUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.MenuElement;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.factory.builder.RegistrationFactory;
import com.telritec.mobile.news.helper.CrashlyticsHelper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.helper.UniversalAppHelper;
import com.telritec.mobile.news.loader.async.LogoutLoaderAsync;
import com.telritec.mobile.news.manager.Ad4ScreenManager;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.InAppPurchaseManager;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import java.util.List;
import java.util.Locale;

/**
 * WARNING:
 * The views of the elements returned by MenuManager.getMenu() must be detached from their parent before being attached
 * to another "ViewGroup".
 */
public abstract class AbstractBaseActivity extends AppCompatActivity {
    // Static ==========================================================================================================
    public static String TAG = AbstractBaseActivity.class.getSimpleName();

    /**
     * Loader IDs must be distinct within this activity's LoaderManager. restartLoader with the
     * same ID replaces the running loader and its callback, which is how the cache load hands over
     * to the network load.
     */
    private static final int LOADER__MENU = 100;
    private static final int LOADER__LOGOUT = 101;
    private static final int LOADER__ENSURE_VALID_TOKEN = 102;

    /**
     * Looked up before showing the cookie dialog. The fragment manager restores a showing
     * DialogFragment after recreation, for example on rotation, so this lookup prevents a second
     * copy.
     */
    private static final String TAG__DIALOG_FRAGMENT = "tag.dialog_fragment";
    /**
     * Static and overwritten by every onCreate with AppManager.getLocale(), so all instances share
     * the most recent value.
     */
    protected static Locale mLocale;
    /**
     * Static, so it is shared across every activity instance. showLogo and a section click write
     * it. A main-menu home click resets it to null. showTitle reads it and skips restoring when it
     * is empty.
     */
    private static String mLastToolbarTitle;

    // Variables =======================================================================================================
    protected boolean mIsTablet;
    /**
     * Always the inverse of mIsTablet; both are set once in onCreate from the screen size class.
     */
    protected boolean mIsSmartphone;

    /**
     * Stays null until a subclass calls displayActionBarDrawerToggleIcon; onCreate never creates
     * it.
     */
    protected ActionBarDrawerToggle mActionBarDrawerToggle;
    protected DrawerLayout mDrawerLayout;
    // Navigation Drawer Home
    protected View mViewNavigationDrawer;
    /* UI Variables */
    protected Toolbar mToolbar;
    /**
     * Holds the inflated header view, the section groups and children, and the inflated footer
     * view, in that order.
     */
    protected ExpandableListView mExpandableListViewNavigationDrawerMenuSections;
    private TextView mTextViewUsername;
    private Button mButtonLogin;
    private LinearLayout mLinearLayoutHeaderMenuMain;
    private View mViewNavigationDrawerLogin;
    private View mViewNavigationDrawerLogout;
    /* Data Adapter */
    private NavigationDrawerSectionsAdapter mNavigationDrawerSectionsAdapter;
    /**
     * Runnable posted after new sections arrive; it expands every group the adapter reports at the
     * moment it runs.
     */
    private NavigationDrawerSectionsAdapter.ExpandGroupSections mExpandGroupSectionsNavigationDrawer;
    private View mViewLoadingActivity;
    private View mViewNoInternet;
    private View mViewNoSection;
    private TextView mTextViewAppInfo;
    // In App Purchase - Marketing banner
    private ViewGroup mViewGroupMarketingBanner;
    private TextView mTextViewBannerSubscription;
    /**
     * Both receivers only re-evaluate the marketing banner. They are registered on the local
     * broadcast manager at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mAuthenticationBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent i) {
            configureMarketingBanner();
        }
    };
    private BroadcastReceiver mPricesUpdatedBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent i) {
            configureMarketingBanner();
        }
    };

    // Lifecycle =======================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before every findViewById below, otherwise those lookups return null.
        setContentView(R.layout.activity_abstract_base);

        /* UI Components */
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mViewLoadingActivity = findViewById(R.id.base_progress_view);
        mViewNoInternet = findViewById(R.id.linearLayout_no_internet);
        mViewNoSection = findViewById(R.id.linearLayout_no_sections);
        final Button buttonRefreshNoNetwork = (Button) findViewById(R.id.button_refresh_no_network);
        final Button buttonRefreshNoSection = (Button) findViewById(R.id.button_refresh_no_sections);
        /* Navigation Drawer UI components */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mViewNavigationDrawer = findViewById(R.id.linearLayout_left_drawer);
        // Header
        final View mViewNavigationDrawerHeader = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.item_navigation_drawer_header, false);
        final View mViewNavigationDrawerHeaderAuthentication = mViewNavigationDrawerHeader.findViewById(R.id.linearLayout_authentication);
        mViewNavigationDrawerLogin = mViewNavigationDrawerHeader.findViewById(R.id.linearLayout_login);
        mTextViewUsername = (TextView) mViewNavigationDrawerHeader.findViewById(R.id.textView_username);
        mButtonLogin = (Button) mViewNavigationDrawerHeader.findViewById(R.id.button_login);
        mLinearLayoutHeaderMenuMain = (LinearLayout) mViewNavigationDrawerHeader.findViewById(R.id.linearLayout_menu_main);
        // Body
        mExpandableListViewNavigationDrawerMenuSections = (ExpandableListView)findViewById(R.id.expandableListView_menu_sections);
        // Footer
        final View mViewNavigationDrawerFooter = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.item_navigation_drawer_footer, false);
        mViewNavigationDrawerLogout = mViewNavigationDrawerFooter.findViewById(R.id.linearLayout_logout);
        final Button mButtonLogout = (Button) mViewNavigationDrawerFooter.findViewById(R.id.button_logout);
        final ImageView imageViewLogout = (ImageView) mViewNavigationDrawerFooter.findViewById(R.id.imageView_logout);
        mTextViewAppInfo = (TextView) mViewNavigationDrawerFooter.findViewById(R.id.textView_app_version);
        // In App Purchase - Marketing Banner
        mViewGroupMarketingBanner = (ViewGroup) mViewNavigationDrawer.findViewById(R.id.include_marketingBanner);
        mTextViewBannerSubscription = (TextView) mViewNavigationDrawer.findViewById(R.id.textView_banner_subscription);

        mIsTablet = AppHelper.isLargeOrXLargeScreen(this);
        mIsSmartphone = !mIsTablet;
        mLocale = AppManager.getLocale();

        /* Navigation Drawer */
        mNavigationDrawerSectionsAdapter = new NavigationDrawerSectionsAdapter(this, getMenuContext());
        mExpandGroupSectionsNavigationDrawer = new NavigationDrawerSectionsAdapter.ExpandGroupSections(mNavigationDrawerSectionsAdapter, mExpandableListViewNavigationDrawerMenuSections);

        /* Manager configuration */
        configureCrashlytics();
        configureBilling();
        configureNotifications();

        configureMarketingBanner();
        configureApplicationInformation();
        // Toolbar
        setSupportActionBar(mToolbar);
        /* Dialog */
        // Only one time
        if (!PreferencesManager.getPrefsStartupCookieLegalInformationDisplayed(this)) {
            final Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(TAG__DIALOG_FRAGMENT);

            if (existingFragment == null) {
                new CookiesDialogFragment().show(getSupportFragmentManager(), TAG__DIALOG_FRAGMENT);
            }
        }
        /* UI attributes depending on the context - menu */
        // Loader activity
        if (MenuManager.MenuContext.HOME == getMenuContext()) {
            mViewLoadingActivity.setVisibility(View.VISIBLE);
        } else {
            mViewLoadingActivity.setVisibility(View.GONE);
        }
        // OnClickListener
        buttonRefreshNoNetwork.setOnClickListener(new OnRefreshNoNetworkClickListener(this));
        buttonRefreshNoSection.setOnClickListener(new OnRefreshNoSectionClickListener(this));
        // Navigation Drawer Logout
        imageViewLogout.setImageDrawable(APIUpgradeHelper.getDrawable(this, R.drawable.logout));
        /* Navigation Drawer */
        // Header
        mLinearLayoutHeaderMenuMain.setVisibility(View.VISIBLE);
        // With SSO disabled, the authentication header and the logout footer are hidden here for
        // good, because refreshAuthenticationViews does nothing in that case.
        if (!AppManager.isFeatureSSOEnabled(this)) {
            mViewNavigationDrawerHeaderAuthentication.setVisibility(View.GONE);
            mViewNavigationDrawerLogout.setVisibility(View.GONE);
        }
        // OnClickListener
        mButtonLogin.setOnClickListener(new OnLoginClickListener(this));
        mButtonLogout.setOnClickListener(new OnLogoutClickListener());
        mViewNavigationDrawerLogout.setOnLongClickListener(new OnLongClickUsernameListener());
        mViewNavigationDrawerLogin.setOnClickListener(new OnLoginClickListener(this));
        mViewNavigationDrawerLogout.setOnClickListener(new OnLogoutClickListener());
        /* Navigation Drawer Body */
        mExpandableListViewNavigationDrawerMenuSections.setDivider(null);
        mExpandableListViewNavigationDrawerMenuSections.setChildDivider(null);
        // Header and footer are added before setAdapter, because older platform versions reject
        // addHeaderView after an adapter is set.
        mExpandableListViewNavigationDrawerMenuSections.addHeaderView(mViewNavigationDrawerHeader);
        mExpandableListViewNavigationDrawerMenuSections.addFooterView(mViewNavigationDrawerFooter);
        mExpandableListViewNavigationDrawerMenuSections.setAdapter(mNavigationDrawerSectionsAdapter);
        mExpandableListViewNavigationDrawerMenuSections.setOnChildClickListener(new OnNavigationDrawerMenuSectionsChildClickListener(this));
        // The group listener consumes every click, so groups expanded by ExpandGroupSections
        // cannot be collapsed by the user.
        mExpandableListViewNavigationDrawerMenuSections.setOnGroupClickListener(new OnNavigationDrawerMenuSectionsGroupClickListener());
        /* Retrieve menu news */
        getSupportLoaderManager().initLoader(LOADER__MENU, null, new MenuLoaderCallback(this, true));
        /* Broadcast Receiver */
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthenticationBroadcastReceiver, new IntentFilter("broadcast.user_info"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mPricesUpdatedBroadcastReceiver, new IntentFilter("broadcast.prices_updated"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        /* Menu Main */
        createMainMenu();

        /* Ensure token valid */
        if (AppManager.isFeatureSSOEnabled(this)) {
            // restartLoader forces a fresh token check on every start instead of reusing the
            // previous result. The application context keeps the loader from holding this
            // activity.
            getSupportLoaderManager().restartLoader(LOADER__ENSURE_VALID_TOKEN, null,
                    new EnsureValidTokenLoaderCallback(getApplicationContext(), getSupportLoaderManager()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Authentication */
        refreshAuthenticationViews();
        Ad4ScreenManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ad4ScreenManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations at the end of onCreate; a receiver left registered would
        // keep a reference to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthenticationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPricesUpdatedBroadcastReceiver);
    }

    // Public ==========================================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home or up button goes through menuHome, the same path as the hardware back
        // key.
        switch (item.getItemId()) {
            case android.R.id.home:
                return menuHome();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In HOME with the drawer open, the first action closes the drawer. In every other case it
     * does the default back handling of the superclass. It always returns true, so the event
     * counts as consumed.
     */
    protected boolean menuHome() {
        // Close drawer or go back
        if (MenuManager.MenuContext.HOME == getMenuContext() && mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
            mDrawerLayout.closeDrawer(mViewNavigationDrawer);
        }
        else {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Delegates so that back and the up button behave the same way, including closing an open
        // drawer in HOME.
        menuHome();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent() sees the new extras, such as the
        // section positions sent by a child click.
        setIntent(intent);
    }

    // Protected =======================================================================================================
    /**
     * Called after getting the menu.
     */
    protected void onGetMenu() {
    }

    /**
     * Hook with an empty default. It receives the clicked positions on a child click in HOME, and
     * (0, 0) when the main-menu home entry is clicked in HOME.
     */
    protected void onClickSection(int groupPosition, int childPosition) {
    }

    /**
     * Updates three things in order: the toolbar, the list selection, and the highlight.
     * setCurrentSection calls notifyDataSetChanged, so visible rows redraw with the selected
     * colors.
     */
    protected void onSectionChangeListener(DPISection section, int groupPosition, int childPosition) {
        // 1. Toolbar
        drawToolbarCurrent(section);
        /// 2. Selected section
        mExpandableListViewNavigationDrawerMenuSections.setSelectedChild(groupPosition, childPosition, true);
        // 3. Selected section color
        mNavigationDrawerSectionsAdapter.setCurrentSection(section.getId());
    }

    /**
     * With NONE, no loading view or no-internet message is shown, no child row gets the selected
     * style, and a section click finishes this activity and opens HomeActivity.
     */
    protected MenuManager.MenuContext getMenuContext() {
        // Overridden by subclasses
        return MenuManager.MenuContext.NONE;
    }

    protected AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Called by subclasses to show the drawer indicator. syncState aligns the indicator with
     * whether the drawer is currently open.
     */
    protected void displayActionBarDrawerToggleIcon() {
        mActionBarDrawerToggle = new AppActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();
    }

    // Private =========================================================================================================
    private void callbackMenu(List<DPISection> sections) {
        mViewLoadingActivity.setVisibility(View.GONE);
        if (sections.size() > 0 && sections.get(0).getChildren().size() > 0) {
            /* UI and Data */
            final DPISection currentSection = sections.get(0).getChildren().get(0);
            mViewNoInternet.setVisibility(View.GONE);
            mViewNoSection.setVisibility(View.GONE);
            /* Select home section */
            if (mNavigationDrawerSectionsAdapter.getCurrentSectionId() == null) {
                mNavigationDrawerSectionsAdapter.setCurrentSection(currentSection.getId());
            }
            mNavigationDrawerSectionsAdapter.setSections(sections);
            // Posted so the expansion runs after the list has processed the new adapter data.
            mExpandableListViewNavigationDrawerMenuSections.post(mExpandGroupSectionsNavigationDrawer);
            if (MenuManager.MenuContext.HOME == getMenuContext()) {
                drawToolbarCurrent(currentSection);
            }

            onGetMenu();
        }
        else{
            /* No network message displayed only when not connected and the context is HOME */
            if (AppHelper.isNetworkConnection(this) || MenuManager.MenuContext.HOME != getMenuContext()) {
                mViewNoInternet.setVisibility(View.GONE);
            }
            else {
                mViewNoInternet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The logo replaces the title only when the feature flag is on and the section equals the
     * adapter's element (0, 0). Otherwise the section label and color are used.
     */
    private void drawToolbarCurrent(DPISection section) {
        // Logo instead of title for the first section, if the feature is enabled
        final boolean isLogoDisplayed = AppManager.isFeatureNewsLogoFirstSectionDisplayed(this)
                && mNavigationDrawerSectionsAdapter.isFirstSectionDisplayed(section);
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, isLogoDisplayed, false,
                section.getLabel(), section.getColor());
    }

    /**
     * Clears the header container, then re-adds each shared MenuElement view in list order.
     */
    private void createMainMenu() {
        mLinearLayoutHeaderMenuMain.removeAllViews();
        final List<MenuElement> items = MenuManager.getMenu(this);
        for (int i = 0; i < items.size(); i++) {
            final MenuElement item = items.get(i);
            // Detach the view from its previous parent
            if (item.getView().getParent() != null) {
                ((ViewGroup) item.getView().getParent()).removeView(item.getView());
            }
            // Exactly the entries whose context equals this activity's context are marked
            // selected.
            item.setSelected(item.getMenuContext() == getMenuContext());
            // A new listener bound to this activity replaces the one left by the previous owner of
            // the shared view.
            item.getView().setOnClickListener(new OnNavigationDrawerMenuMainClickListener(this, item));
            mLinearLayoutHeaderMenuMain.addView(item.getView());
        }
    }

    // Innerclass ======================================================================================================
    public static class MenuLoaderAsync extends AbstractAsyncTaskLoader<List<DPISection>> {
        // Variables
        private boolean mIsFromCache;

        // Constructor
        MenuLoaderAsync(Context context, boolean isFromCache) {
            super(context);
            mIsFromCache = isFromCache;
        }

        // Public
        @Override
        public List<DPISection> loadInBackground() {
            // Runs on the loader's background thread; the flag tells getMenuNews whether to read
            // the cached menu.
            return MenuManager.getMenuNews(getContext(), mIsFromCache);
        }
    }

    /**
     * Does nothing without valid credentials. It always returns null, and its callback ignores the
     * result.
     */
    public static class EnsureValidTokenLoaderAsync extends AbstractAsyncTaskLoader<Void> {
        // Variables
        private LoaderManager mLoaderManager;

        // Constructor
        EnsureValidTokenLoaderAsync(Context context, LoaderManager loaderManager) {
            super(context);
            mLoaderManager = loaderManager;
        }

        // Public
        @Override
        public Void loadInBackground() {
            if (SSOManager.hasValidCredentials()) {
                // The LoaderManager is passed through, so the token refresh runs on this
                // activity's loader manager.
                SSOManager.ensureValidToken(getContext(), mLoaderManager);
            }
            return null;
        }
    }

    /**
     * Empty finish and reset methods. This callback exists only to create the token loader for
     * onStart.
     */
    public class EnsureValidTokenLoaderCallback implements LoaderManager.LoaderCallbacks<Void> {
        // Variables
        private Context mContext;
        private LoaderManager mLoaderManager;

        EnsureValidTokenLoaderCallback(Context context, LoaderManager loaderManager) {
            mContext = context;
            mLoaderManager = loaderManager;
        }

        @Override
        public Loader<Void> onCreateLoader(int loaderId, Bundle bundle) {
            return new EnsureValidTokenLoaderAsync(mContext, mLoaderManager);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    }

    /**
     * Logout.
     */
    private class LogoutLoaderCallback implements LoaderManager.LoaderCallbacks<Void> {

        // Variables
        private Activity mActivity;
        /**
         * Created in the constructor, so the progress dialog appears as soon as the user confirms
         * logout, before the loader starts.
         */
        private ProgressDialog mProgressDialog;

        // Constructor
        LogoutLoaderCallback(Activity activity) {
            mActivity = activity;
            // Empty title and indeterminate progress. The message comes from the logout progress
            // string.
            mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.toast__auth__logout_progress), true);
        }

        // Public
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new LogoutLoaderAsync(mActivity);
        }

        /**
         * Dismisses the progress dialog and then redraws the login views with the state after
         * logout.
         */
        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            // Progression
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Refresh views
            refreshAuthenticationViews();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    }

    /**
     * Two-phase load: a callback built with isFromCache true reads the cache and may start a
     * second load with false. The network callback just passes its result on.
     */
    private class MenuLoaderCallback implements LoaderManager.LoaderCallbacks<List<DPISection>> {
        // Variables
        private Context mContext;
        private boolean isFromCache;

        MenuLoaderCallback(Context context, boolean isFromCache) {
            mContext = context;
            this.isFromCache = isFromCache;
            // Constructing a callback hides both error views, so every new load, including the
            // refresh buttons, clears the previous error.
            mViewNoInternet.setVisibility(View.GONE);
            mViewNoSection.setVisibility(View.GONE);
        }

        @Override
        public Loader<List<DPISection>> onCreateLoader(int Id, Bundle args) {
            return new MenuLoaderAsync(mContext, isFromCache);
        }

        @Override
        public void onLoadFinished(Loader<List<DPISection>> loader, List<DPISection> sections) {
            if (isFromCache) {
                // Empty cache: when online, the network load is started under the same ID. When
                // offline in HOME, the no-internet view is shown. In both cases the loading view
                // is hidden.
                if (sections.size() == 0) {
                    if (AppHelper.isNetworkConnection(mContext)){
                        // restartLoader with LOADER__MENU replaces this cache loader and its
                        // callback with a network one.
                        getSupportLoaderManager().restartLoader(LOADER__MENU, null, new MenuLoaderCallback(mContext, false));
                    }
                    else if (!AppHelper.isNetworkConnection(mContext) && MenuManager.MenuContext.HOME == getMenuContext()) {
                        mViewNoInternet.setVisibility(View.VISIBLE);
                    }
                    mViewLoadingActivity.setVisibility(View.GONE);
                }
                else {
                    
                    // A non-empty cache is displayed at once. A network refresh follows only when
                    // online and MenuManager.needToDownloadMenuNews() is true. That refresh's
                    // callback never restarts, so the chain stops there.
                    callbackMenu(sections);

                    if (AppHelper.isNetworkConnection(mContext) && MenuManager.needToDownloadMenuNews()) {
                        getSupportLoaderManager().restartLoader(LOADER__MENU, null, new MenuLoaderCallback(mContext, false));
                    }
                }
            }
            else {
                // Network results, empty or not, always go through callbackMenu, which chooses
                // between content and the error state.
                callbackMenu(sections);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<DPISection>> loader) {
        }
    }


    /**
     * Drawer toggle that also swaps the toolbar between logo and title as the drawer moves.
     */
    @SuppressLint("NewApi")
    protected class AppActionBarDrawerToggle extends ActionBarDrawerToggle {
        // Variables
        private Activity mActivity;

        AppActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
            mActivity = activity;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);

            // Starting a drag from closed saves the title and shows the logo. Settling closed
            // restores the saved title. Settling open with no logo, for example when opened
            // without a drag, shows the logo.
            switch (newState) {
                case DrawerLayout.STATE_DRAGGING:
                    if (!mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
                        showLogo();
                    }
                    break;
                case DrawerLayout.STATE_IDLE:
                    if (!mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
                        showTitle();
                    }
                    else if (mToolbar.getLogo() == null) {
                       showLogo();
                    }
                    break;
            }
        }

        /**
         * Called once the drawer has completed a close motion.
         */
        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            // invalidateOptionsMenu exists from Honeycomb on and rebuilds the options menu for the
            // new drawer state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
            // The indicator is re-synced only in HOME; other contexts leave it as the superclass
            // set it.
            if (MenuManager.MenuContext.HOME == getMenuContext()) {
                syncState();
            }
        }

        /**
         * Called once the drawer has completed an open motion.
         */
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
            if (MenuManager.MenuContext.HOME == getMenuContext()) {
                syncState();
            }
            // GA
            AnalyticsManager.sendGAEvent(mActivity,
                    getString(R.string.analytics_event_category_home),
                    getString(R.string.analytics_event_home_ouvertureMenu),
                    getString(R.string.analytics_event_home_ouvertureMenu));
            // Xiti
            AnalyticsManager.trackXitiPage(mActivity,
                    getString(R.string.analytics_event_home_ouvertureMenu));
        }

        // Private
        private void showLogo() {
            // Saves the current toolbar title before the logo replaces it, so showTitle can
            // restore it later.
            mLastToolbarTitle = (String) mToolbar.getTitle();
            ToolbarHelper.displayToolbarLogo(mToolbar, AbstractBaseActivity.this.getSupportActionBar());
        }

        private void showTitle() {
            // Skips restoring when no title is saved, for example after a home click cleared it,
            // so the logo stays.
            if (!TextUtils.isEmpty(mLastToolbarTitle)) {
                ToolbarHelper.displayToolbarTitle(mActivity, mToolbar, getSupportActionBar(), mLastToolbarTitle);
            }
        }
    }

    /**
     * Click handler for one main-menu entry, bound to the entry's MenuElement.
     */
    private class OnNavigationDrawerMenuMainClickListener implements View.OnClickListener {
        // Variables
        private Activity mActivity;
        private MenuElement mNavigationDrawerMenuMainLevel;

        OnNavigationDrawerMenuMainClickListener(Activity activity, MenuElement navigationDrawerMenuMainLevel) {
            mActivity = activity;
            mNavigationDrawerMenuMainLevel = navigationDrawerMenuMainLevel;
        }

        @Override
        public void onClick(View v) {
            // Built up front, but only the last branch, for a target context other than HOME and
            // the current one, launches it.
            final Intent intentAction = new Intent(v.getContext(), mNavigationDrawerMenuMainLevel.getActivityToLaunch());
            // Three cases. Target HOME while in HOME selects the first section in place. Target
            // HOME from elsewhere opens the news screen. Another context that differs from the
            // current one launches HomeActivity and then the target. A click on the current
            // non-HOME entry does nothing.
            if (MenuManager.MenuContext.HOME == mNavigationDrawerMenuMainLevel.getMenuContext()) {
                // Display first section
                if (MenuManager.MenuContext.HOME == getMenuContext()) {
                    // Checks each level before reading element (0, 0), so an empty menu or empty
                    // first group is skipped without error.
                    if (MenuManager.getSections().size() > 0
                            && MenuManager.getSections().get(0).getChildren().size() > 0
                            && MenuManager.getSections().get(0).getChildren().get(0) != null) {
                        final DPISection firstSection = MenuManager.getSections().get(0)
                                .getChildren().get(0);
                        // Toolbar, selected section
                        onSectionChangeListener(firstSection, 0, 0);
                        onClickSection(0, 0);

                        // With the logo feature, the saved title is cleared so closing the drawer
                        // does not bring back a title over the logo.
                        if (AppManager.isFeatureNewsLogoFirstSectionDisplayed(v.getContext())) {
                            mLastToolbarTitle = null;
                            // Toolbar
                            ToolbarHelper.displayToolbarLogo(mToolbar, AbstractBaseActivity.this.getSupportActionBar());
                        }
                    }
                }
                // Display news if not in context
                else {
                    mLastToolbarTitle = null;
                    UniversalAppHelper.displayNewsActivity(mActivity);
                }
            }
            // Launch activity if not in context
            else if (mNavigationDrawerMenuMainLevel.getMenuContext() != getMenuContext()) {
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing HomeActivity. The
                // target activity then starts on top of it, so back returns to home.
                final Intent intentHome = new Intent(mActivity, HomeActivity.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Launch HomeActivity (clear all previous instances)
                mActivity.startActivity(intentHome);
                // Action extras
                final Bundle extras = mNavigationDrawerMenuMainLevel.getExtras();
                // The entry's extras are copied onto the target intent only when it has any.
                if (extras != null) {
                    intentAction.putExtras(extras);
                }
                // The drawer is closed before the target activity starts.
                mDrawerLayout.closeDrawer(mViewNavigationDrawer);
                mActivity.startActivity(intentAction);

            }
        }
    }

    /**
     * Both logout paths only ask for confirmation; the logout itself starts from the popup's yes
     * button.
     */
    private class OnLogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showPopupLogout();
        }
    }

    private class OnLongClickUsernameListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            showPopupLogout();
            return true;
        }
    }

    /**
     * Login opens AuthenticationActivity without waiting for a result; onResume refreshes the
     * views on return.
     */
    private class OnLoginClickListener implements View.OnClickListener {

        // Variables
        private Context mContext;

        OnLoginClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // Authentication login without waiting for authentication result
            mContext.startActivity(new Intent(mContext, AuthenticationActivity.class));
        }
    }

    /**
     * Skips the cache (isFromCache false) and reloads the menu from the network under
     * LOADER__MENU.
     */
    private class OnRefreshNoSectionClickListener implements View.OnClickListener {

        // Variables
        private Context mContext;

        OnRefreshNoSectionClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            getSupportLoaderManager().restartLoader(LOADER__MENU, null, new MenuLoaderCallback(mContext, false));
        }
    }

    /**
     * Same network reload as the no-section button, so both error screens retry the same way.
     */
    private class OnRefreshNoNetworkClickListener implements View.OnClickListener {

        // Variables
        private Context mContext;

        OnRefreshNoNetworkClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            getSupportLoaderManager().restartLoader(LOADER__MENU, null, new MenuLoaderCallback(mContext, false));
        }
    }

    /**
     * Child click. In HOME it updates in place; elsewhere it hands the positions to HomeActivity.
     */
    private class OnNavigationDrawerMenuSectionsChildClickListener implements ExpandableListView.OnChildClickListener {
        // Variables
        private Context mContext;

        OnNavigationDrawerMenuSectionsChildClickListener(Context context) {
            mContext = context;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            /* Update vars before view update */
            final DPISection selectedSection = mNavigationDrawerSectionsAdapter.getChild(groupPosition, childPosition);
            // Toolbar title
            mLastToolbarTitle = selectedSection.getLabel();
            // In HOME, the subclass hook, the toolbar and the highlight are updated in place.
            // Otherwise this activity finishes and HomeActivity starts with the group and child
            // positions as "extra.group_position" and "extra.child_position".
            if (MenuManager.MenuContext.HOME == getMenuContext()) {
                /* UI and Data */
                // Section click
                onClickSection(groupPosition, childPosition);
                // Toolbar, show section
                drawToolbarCurrent(selectedSection);
                // Update selected color
                mNavigationDrawerSectionsAdapter.setCurrentSection(selectedSection.getId());
            }
            else {
                // Close activity (will restart with new extras).
                finish();
                // Launch HomeActivity.
                final Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("extra.group_position", groupPosition);
                intent.putExtra("extra.child_position", childPosition);
                startActivity(intent);
                // Select current section
                v.setBackgroundColor(AbstractBaseActivity.getSectionIndicatorColor(mContext, selectedSection));
            }
            // Returning true marks the click as handled by the list.
            return true;
        }
    }

    /**
     * Returning true consumes group clicks, so the list never toggles group expansion itself.
     */
    private class OnNavigationDrawerMenuSectionsGroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Consume the click so that groups are not collapsed
            return true;
        }
    }

    /**
     * Two-level adapter: groups are the top-level sections, and children are each group's child
     * sections.
     */
    public static class NavigationDrawerSectionsAdapter extends BaseExpandableListAdapter {
        // Variables
        private Context mContext;
        private MenuManager.MenuContext mMenuContext;
        private List<DPISection> mSections;
        private String mCurrentSectionId;
        private LayoutInflater mLayoutInflater;

        /**
         * The context decides whether getChildView ever shows the selected style; it cannot change
         * after construction.
         */
        NavigationDrawerSectionsAdapter(Context context, MenuManager.MenuContext MenuContext) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            mMenuContext = MenuContext;
        }

        /**
         * Stores the list reference as given and redraws. Every getter reads from it, so later
         * changes to the list show up on the next redraw.
         */
        void setSections(List<DPISection> sections) {
            mSections = sections;
            notifyDataSetChanged();
        }

        /**
         * Matched by equals against each child's id in getChildView. Redraws so the highlight
         * moves at once.
         */
        void setCurrentSection(String id) {
            mCurrentSectionId = id;
            notifyDataSetChanged();
        }

        String getCurrentSectionId() {
            return mCurrentSectionId;
        }

        /**
         * @param section
         * @return True if it exists and it is the element 0,0
         */
        boolean isFirstSectionDisplayed(DPISection section) {
            // Compares with equals against element (0, 0). It returns false when there are no
            // sections or the first group has no children.
            return mSections != null && mSections.size() > 0 && mSections.get(0).getChildren().size() > 0
                    && mSections.get(0).getChildren().get(0).equals(section);
        }

        @Override
        public DPISection getGroup(int groupPosition) {
            // Returns null for a position at or past the end, or before any sections are set.
            return mSections != null && mSections.size() > groupPosition ? mSections.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {
            return mSections != null ? mSections.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            final DPISection groupSection = getGroup(groupPosition);
            // The id comes from the section's hashCode, or -1 for a missing group. hasStableIds
            // true relies on that hash staying the same between data refreshes.
            return groupSection != null ? groupSection.hashCode() : -1;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final View view;

            // Only one group: no first level
            if (mSections.size() == 1) {
                view = mLayoutInflater.inflate(R.layout.item_navigation_drawer_menu_section_level1_none, parent, false);
            }
            else {
                final GroupViewHolder holder;
                if (convertView == null) {
                    // Holder pattern: lookups run once per inflated view; recycled views get their
                    // holder back from the tag.
                    convertView = mLayoutInflater.inflate(R.layout.item_navigation_drawer_menu_section_level1, parent, false);
                    holder = new GroupViewHolder();
                    convertView.setTag(holder);
                    holder.textViewLabel = (TextView) convertView.findViewById(R.id.textView);
                }
                else {
                    holder = (GroupViewHolder) convertView.getTag();
                }
                holder.textViewLabel.setText(getGroup(groupPosition).getLabel());
                view = convertView;
            }
            return view;
        }

        @Override
        public DPISection getChild(int groupPosition, int childPosition) {
            final DPISection groupSection = getGroup(groupPosition);
            // Returns null when the group is missing, has no children list, or childPosition is
            // past its end.
            return groupSection != null && groupSection.getChildren() != null && groupSection.getChildren().size() > childPosition
                    ? groupSection.getChildren().get(childPosition) : null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            final DPISection groupSection = getGroup(groupPosition);
            // Zero for a missing group or a null children list.
            return groupSection != null && groupSection.getChildren() != null ? mSections.get(groupPosition).getChildren().size() : 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            final DPISection childSection = getChild(groupPosition, childPosition);
            return childSection != null ? childSection.hashCode() : -1;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            // Child rows are recycled through ChildViewHolder the same way as group rows.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_navigation_drawer_menu_section_level2, parent, false);
                holder = new ChildViewHolder();
                convertView.setTag(holder);
                holder.linearLayoutContainer = convertView.findViewById(R.id.linearLayout);
                holder.textViewLabel = (TextView) convertView.findViewById(R.id.textView);
                holder.viewColorIndicator = convertView.findViewById(R.id.view_indicator);
            }
            else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            final DPISection section = getChild(groupPosition, childPosition);
            // Text
            holder.textViewLabel.setText(section.getLabel());
            // Indicator
            holder.viewColorIndicator.setBackgroundColor(getSectionIndicatorColor(mContext, section));
            // Selected or normal background, label text
            if (MenuManager.MenuContext.HOME == mMenuContext && mCurrentSectionId.equals(section.getId())) {
                final int normalColor = getSectionIndicatorColor(mContext, section);
                holder.linearLayoutContainer.setBackgroundColor(normalColor);
                holder.textViewLabel.setTextColor(APIUpgradeHelper.getColor(mContext,
                        R.color.itemNavigationDrawerMenuSectionLevel2_ft_label_selected));
            }
            else {
                final int normalColor = APIUpgradeHelper.getColor(mContext,
                        R.color.itemNavigationDrawerMenuSectionLevel2_bg);
                holder.linearLayoutContainer.setBackgroundColor(normalColor);
                holder.textViewLabel.setTextColor(APIUpgradeHelper.getColor(mContext,
                        R.color.itemNavigationDrawerMenuSectionLevel2_ft_label));
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // True, so the list can keep expansion and selection by id across
            // notifyDataSetChanged.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener and setSelectedChild to
            // take effect.
            return true;
        }

        private class GroupViewHolder {
            // Variables
            private TextView textViewLabel;
        }

        private class ChildViewHolder {
            // Variables
            private View linearLayoutContainer;
            private TextView textViewLabel;
            private View viewColorIndicator;
        }

        /**
         * Expands every group of the adapter in the ExpandableListView.
         */
        static class ExpandGroupSections implements Runnable {
            // Variables
            private NavigationDrawerSectionsAdapter mNavigationDrawerSectionsAdapter;
            private ExpandableListView mListView;

            ExpandGroupSections(NavigationDrawerSectionsAdapter slidingMenuAdapter, ExpandableListView expandableListView) {
                mNavigationDrawerSectionsAdapter = slidingMenuAdapter;
                mListView = expandableListView;
            }

            @Override
            public void run() {
                // The group count is read when the runnable runs, not when it is posted, so it
                // matches the sections set just before.
                final int numGroup = mNavigationDrawerSectionsAdapter.getGroupCount();
                for (int n = 0; n < numGroup; n++) {
                    mListView.expandGroup(n);
                }
            }
        }
    }

    // Subscription =======================

    private void configureCrashlytics() {
        CrashlyticsHelper.updateUserInformation(this);
    }

    private void configureBilling() {
        InAppPurchaseManager.init(this, getSupportLoaderManager());
    }

    private void configureNotifications() {
        // On every creation this passes the activity to Ad4ScreenManager.onCreate and then calls
        // setPushNotificationLocked with false.
        Ad4ScreenManager.onCreate(this);

        Ad4ScreenManager.setPushNotificationLocked(this, false);

    }

    private void configureApplicationInformation() {
        final PackageInfo packageInfo;
        try {
            // Reads this app's own package info. On NameNotFoundException the exception goes to
            // ExceptionHelper, and the version text and its long-press toast are not set.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The drawer shows only versionName. A long press shows a toast with both versionName
            // and versionCode, from the captured final packageInfo.
            mTextViewAppInfo.setText(String.format(AppManager.getLocale(),
                    getString(R.string.abstractBaseActivity_nav_drawer_app_version), packageInfo.versionName));
            mTextViewAppInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(getApplicationContext(), String.format(AppManager.getLocale(), getString(R.string.toast__app__version),
                            packageInfo.versionName, packageInfo.versionCode), Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }
        catch (PackageManager.NameNotFoundException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
    }

    private void configureMarketingBanner() {
        // Hidden when the registration feature is inactive, and hidden for users with valid
        // credentials and access rights.
        if (!RegistrationFactory.getInstance().isActive()) {
            mViewGroupMarketingBanner.setVisibility(View.GONE);
        }
        else {
            // Activated feature
            if (SSOManager.hasValidCredentials() && SSOManager.hasAccessRights() ) {
                // Authenticated
                mViewGroupMarketingBanner.setVisibility(View.GONE);
            }
            else {
                // Marketing banner
                final String subscriptionId = AppManager.getBillingInAppPurchaseSkuPassSubscriptionMonth(this);

                // Shown only when the monthly subscription id is non-empty and not "0"; that
                // string is the off value.
                if (!TextUtils.isEmpty(subscriptionId) && !subscriptionId.equals("0")) {
                    mViewGroupMarketingBanner.setVisibility(View.VISIBLE);
                    // Display Monthly price
                    mTextViewBannerSubscription.setText(APIUpgradeHelper.fromHtml(String.format(AppManager.getLocale(),
                            getString(R.string.includeMarketingBanner_text2),
                            getString(R.string.app_name),
                            PreferencesManager.getPrefsInAppPurchaseSubscriptionMonthPriceString(this))));

                    // -- OnClickListener
                    mViewGroupMarketingBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Subscription screen
                            startActivity(new Intent(getApplicationContext(), MarketingActivity.class));
                        }
                    });
                }
            }
        }
    }

    // Refresh authentication views ==========================

    private void refreshAuthenticationViews() {
        // Local flag that chooses between the logged-in and logged-out layouts below.
        boolean authenticationFullAvailable = false;

        /* Authentication */
        if (AppManager.isFeatureSSOEnabled(this)) {
            if (SSOManager.hasValidCredentials()) {
                mViewNavigationDrawerLogout.setVisibility(View.VISIBLE);
                mButtonLogin.setVisibility(View.GONE);
                mViewNavigationDrawerLogin.setVisibility(View.VISIBLE);
                // Username
                if (!TextUtils.isEmpty(CredentialsManager.getFullName())) {
                    mTextViewUsername.setText(CredentialsManager.getFullName());
                } else {
                    mTextViewUsername.setText(CredentialsManager.getLogin());
                }
                authenticationFullAvailable = true;
            }
            // Logged out: the logout row is hidden, the login button is shown, and the username is
            // cleared.
            if (!authenticationFullAvailable) {
                mViewNavigationDrawerLogout.setVisibility(View.GONE);
                mButtonLogin.setVisibility(View.VISIBLE);
                mViewNavigationDrawerLogin.setVisibility(View.GONE);
                mTextViewUsername.setText("");
            }
        }
    }

    // Popup displayed from navigation drawer ==========================

    public void showPopupLogout() {
        final AlertDialog.Builder builder = AlertDialogUtils.getCustomThemeAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.abstractBaseActivity_nav_drawer_popup_auth_title));
        builder.setMessage(getString(R.string.abstractBaseActivity_nav_drawer_popup_auth_message));
        // Yes restarts LOADER__LOGOUT with a new callback, whose constructor shows the progress
        // dialog. No has no listener and only closes the popup.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getSupportLoaderManager().restartLoader(LOADER__LOGOUT, null, new LogoutLoaderCallback(AbstractBaseActivity.this));
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    public static int getSectionIndicatorColor(Context context, DPISection section) {
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
        // 0xFFFF0000. It throws IllegalArgumentException on an unknown color. An empty or null
        // color uses the default indicator resource.
        return !TextUtils.isEmpty(section.getColor())
                ? Color.parseColor(section.getColor())
                : APIUpgradeHelper.getColor(context, R.color.navigationDrawer_bg_default_section_indicator);
    }

    // =================================================================================================================
    // === Cookies information
    // =================================================================================================================

    public static class CookiesDialogFragment extends DialogFragment {

        // Public
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is not cancelable, so back or an outside tap cannot dismiss it. Only the
            // positive button closes it, after storing the flag that onCreate checks.
            final AlertDialog.Builder builder = AlertDialogUtils.getCustomThemeAlertDialogBuilder(getActivity())
                    .setTitle(getString(R.string.dialog__cookie__information_title))
                    .setMessage(getString(R.string.dialog__cookie__information_message))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.dialog__cookie__information_negativeButton), null)
                    .setPositiveButton(getString(R.string.dialog__cookie__information_positiveButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PreferencesManager.setPrefsStartupCookieLegalInformationDisplayed(getActivity(), true);
                        }
                    });

            final AlertDialog alertDialog = builder.create();

            // The negative button exists only once the dialog is shown, so its listener is
            // replaced here. Setting it directly bypasses the automatic dismiss, so the button
            // opens the cookie link and leaves the dialog open.
            alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    // BUTTON_NEGATIVE is non-null here because a negative button was set on the
                    // builder.
                    final Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Prevent dialog close on click
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dialog__cookie__information_url))));
                        }
                    });
                }
            });
            return alertDialog;
        }
    }
}
