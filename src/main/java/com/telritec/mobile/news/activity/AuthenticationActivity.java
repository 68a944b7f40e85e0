/*
 * Hosts the authentication screen and a choose-newspaper panel in one adaptive activity, switching
 * between them by toggling two frame layouts. onCreate reads the authentication context, the
 * newspaper and a forced-access flag from the intent and registers for in-app purchase callbacks.
 * When the access factory uses passes, it also wires the pass manager to this activity. The
 * panel's visibility is the state itself: it is saved and restored across recreation, and both
 * Back and Up close the panel before leaving. A successful purchase or pass use finishes the
 * activity.
 */
package com.telritec.mobile.news.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.billing.IabHelper;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.fragment.AuthenticationFragment;
import com.telritec.mobile.news.interfaces.IInAppPurchase;
import com.telritec.mobile.news.interfaces.manager.IPassManager;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.InAppPurchaseManager;
import com.telritec.mobile.news.manager.PassManager;

/**
 * Authentication activity
 *
 * Must implement {@link IPassManager}
 */
@SuppressLint("InflateParams")
public class AuthenticationActivity extends AbstractAdaptivePopupActivity implements IInAppPurchase, IPassManager {

    public static String TAG = AuthenticationActivity.class.getSimpleName();

    /**
     * Carries the AuthenticationContext ordinal as an int, so the enum's declaration order is part
     * of the contract with callers.
     */
    public static final String EXTRA__AUTHENTICATION_CONTEXT = "extra.authentication_context";
    public static final String EXTRA__FORCE_HAS_RIGHT_ACCESS = "extra.force_has_right_access";
    public static final String EXTRA__NEWSPAPER = "extra.newspaper";

    /**
     * Saved-state key for whether the choose-newspaper panel was showing.
     */
    private static final String STATE__CHOOSE_NEWSPAPER_VIEW_DISPLAYED = "state.choose_newspaper_view_displayed";

    /**
     * Null if extras exist but lack the context key; menuHome then handles it like AUTHENTICATION
     * and performs a normal back.
     */
    private AuthenticationContext mAuthenticationContext;
    private REPNewspaper mNewspaper;
    /**
     * Null means the caller gave no forced-access value. It is passed as is to the fragment, so
     * absent and false stay distinct.
     */
    private Boolean mForceHasRightAccess = null;

    private ViewGroup mViewFragmentAuthentication;
    private ViewGroup mViewFragmentChooseNewspaper;


    ///////////////////////////////////////////////////////////////////////////
    // Life Cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // views
        mViewFragmentAuthentication = (ViewGroup) getMainView().findViewById(R.id.frameLayout_fragment_authentication);
        // Both frames are looked up in the base class's main view, and their visibility drives
        // isChooseNewspaperViewDisplayed.
        mViewFragmentChooseNewspaper = (ViewGroup) getMainView().findViewById(R.id.frameLayout_fragment_chooseNewspaper);

        // extra
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA__AUTHENTICATION_CONTEXT)){
                // Turns the stored ordinal back into the enum; for example, 1 gives ARTICLE, and
                // any value outside 0 to 2 throws.
                mAuthenticationContext = AuthenticationContext.values()[extras.getInt(EXTRA__AUTHENTICATION_CONTEXT)];
            }

            if (extras.containsKey(EXTRA__NEWSPAPER)){
                mNewspaper = extras.getParcelable(EXTRA__NEWSPAPER);
            }

            if (extras.containsKey(EXTRA__FORCE_HAS_RIGHT_ACCESS)){
                mForceHasRightAccess = extras.getBoolean(EXTRA__FORCE_HAS_RIGHT_ACCESS);
            }
        } else {
            // Only a missing extras bundle defaults to AUTHENTICATION.
            mAuthenticationContext = AuthenticationContext.AUTHENTICATION;
        }

        // InAppPurchase
        InAppPurchaseManager.registerListener(this);

        // Pass setup happens only when passes are in use. The listener and both managers are set
        // before updateNumberOfPass is called.
        if (AccessManagerFactory.getInstance().usePass()){
            PassManager.setIPassManager(this);
            PassManager.setLoaderManager(getSupportLoaderManager());
            PassManager.setFragmentManager(getSupportFragmentManager());
            PassManager.updateNumberOfPass(this, null);
        }

        // fake new instance on AuthenticationFragment to initialize it with the authentication context, the newspaper and the forced access right.
        // this fake instance will occur only if fragment exists, which means there is a recreation of the activity.
        AuthenticationFragment fragmentAuthentication = (AuthenticationFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment__authentication));
        if (fragmentAuthentication != null){
            fragmentAuthentication.fakeNewInstance(mAuthenticationContext, mNewspaper, mForceHasRightAccess);
        }

    }

    @Override
    protected void onStart() {
        // Reports the connection screen view each time the activity becomes visible.
        super.onStart();

        // screen analytics
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_connexion), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(AuthenticationActivity.this, getString(R.string.analytics_screen_connexion));
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through menuHome, and every other item falls through to the base class.
        return item.getItemId() == android.R.id.home ? menuHome() : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean menuHome() {
        // Order matters here. An open choose-newspaper panel is closed first and the activity
        // stays. Only after that does the ARTICLE context jump to HomeActivity and finish. Every
        // other context, null included, performs a normal back.
        if (isChooseNewspaperViewDisplayed()) {
            displayChooseNewspaperView(false);
        } else if (AuthenticationContext.ARTICLE == mAuthenticationContext) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }

        // Always reports the event as handled, whichever branch ran.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The panel's current visibility is the only UI state this class saves.
        outState.putBoolean(STATE__CHOOSE_NEWSPAPER_VIEW_DISPLAYED, isChooseNewspaperViewDisplayed());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // containsKey guards against bundles saved without this key. This runs after onCreate, so
        // the frame views have already been found.
        if (savedInstanceState.containsKey(STATE__CHOOSE_NEWSPAPER_VIEW_DISPLAYED) && savedInstanceState.getBoolean(STATE__CHOOSE_NEWSPAPER_VIEW_DISPLAYED)) {
            displayChooseNewspaperView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper iabHelper = InAppPurchaseManager.getIabHelper();
        // The purchase helper gets the first chance at the result. Only when there is no helper,
        // or it does not handle this request, does the result reach the base class.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super, and setIntent is not called, so getIntent keeps returning the original
        // intent and the extras read in onCreate are not refreshed.
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back and Up share menuHome, so Back also closes the choose-newspaper panel first.
        menuHome();
    }


    ///////////////////////////////////////////////////////////////////////////
    // AbstractActivity Override Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    int getSmartphoneLayoutResId() {
        // These resource getters answer the abstract hooks of the base class.
        return R.layout.activity_authentication;
    }

    @Override
    int getPopupLayoutResId() {
        return R.layout.include_popup_authentication;
    }

    @Override
    int getActivityTitleResId() {
        return R.string.activityTitle_authenticationActivity;
    }

    @Override
    int getBackgroundColorResId() {
        return R.color.default_bg;
    }

    @Override
    boolean hasDefaultPopupPadding() {
        return false;
    }

    @Override
    public void displayChooseNewspaperView() {
        // Public entry that only ever opens the panel; closing it goes through menuHome.
        displayChooseNewspaperView(true);
    }


    ///////////////////////////////////////////////////////////////////////////
    // InAppPurchase Callback Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onInAppPurchaseSuccess() {
        // Closes the screen once a purchase succeeds. This activity registered for the callback
        // with InAppPurchaseManager in onCreate.
        finish();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private void displayChooseNewspaperView(boolean display) {
        // The two frames are always set opposite to each other. The title follows them: the
        // choose-newspaper title when the panel is shown, otherwise the title from
        // getActivityTitleResId.
        if (display) {
            updateActivityTitle(R.string.activityTitle_chooseNewspaperActivity);
            mViewFragmentAuthentication.setVisibility(View.GONE);
            mViewFragmentChooseNewspaper.setVisibility(View.VISIBLE);
        } else {
            updateActivityTitle(getActivityTitleResId());
            mViewFragmentAuthentication.setVisibility(View.VISIBLE);
            mViewFragmentChooseNewspaper.setVisibility(View.GONE);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Getters
    ///////////////////////////////////////////////////////////////////////////

    public boolean isChooseNewspaperViewDisplayed() {
        // The frame's visibility serves as the flag; there is no separate field to keep in sync.
        return (mViewFragmentChooseNewspaper.getVisibility() == View.VISIBLE);
    }


    @Override
    public void onUsePassListener(boolean result, REPNewspaper newspaper) {
        // A failed pass use leaves the screen open.
        if (result){
            finish();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Enums
    ///////////////////////////////////////////////////////////////////////////

    public enum AuthenticationContext {

        /**
         * Ordinals 0, 1 and 2 travel in EXTRA__AUTHENTICATION_CONTEXT, so reordering or inserting
         * constants changes what callers' ints mean. Only ARTICLE gets special handling in this
         * class.
         */
        AUTHENTICATION,
        ARTICLE,
        KIOSK
    }
}
