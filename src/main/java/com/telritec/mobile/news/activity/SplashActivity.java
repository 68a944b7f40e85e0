/*
 * Shows a splash layout, then after a fixed delay opens the home screen and finishes itself.
 * During the delay, onCreate starts application preloading, a logout loader when remember-me is
 * off, and Ad4Screen setup. onStart requests a splash interstitial when advertising is enabled.
 * The delayed SplashRunnable is posted on a Handler: onStop removes it and onRestart posts it
 * again, so the hand-off only happens while the screen is visible. Ad4Screen gets matching
 * onResume and onPause calls.
 */
package com.telritec.mobile.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.app.AppPreload;
import com.telritec.mobile.news.loader.async.LogoutLoaderAsync;
import com.telritec.mobile.news.manager.Ad4ScreenManager;
import com.telritec.mobile.news.manager.DFPManager;

public class SplashActivity extends AppCompatActivity {

	/* Debugging */
	public static String TAG = SplashActivity.class.getSimpleName();
	
	/* Runnable */
	private static final long SPLASH_DELAY = 1000;

    /* Loader */
    private static final int LOADER__LOGOUT = 1;

    /**
     * Kept together with mSplashRunnable so that onStop can remove the exact runnable that
     * onCreate and onRestart post.
     */
    private Handler mHandler;
    private Runnable mSplashRunnable;

	/***********************************************************************************************
	 * Lifecycle
	 **********************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The feature flag chooses between the image layout and the plain color layout.
        if (AppManager.isFeatureStartupSplashScreenImageEnabled(this)) {
		    setContentView(R.layout.activity_splash_image);
        } else {
            setContentView(R.layout.activity_splash_color);
        }

        // Leave the splash screen after the delay
        mHandler = new Handler();
        mSplashRunnable = new SplashRunnable(this);
        mHandler.postDelayed(mSplashRunnable, SPLASH_DELAY);

        // Preload application
        AppPreload.preloadApplication(getApplicationContext(), getSupportLoaderManager());

        // User logout if !rememberMe
        SharedPreferences pref = getSharedPreferences(getString(R.string.prefs_user), Context.MODE_PRIVATE);
        // The logout runs only when the remember-me preference has been stored and is false. With
        // no stored value the check fails at contains(), and the default of true would keep the
        // session anyway. restartLoader starts a new load even if one with this id already exists.
        if (pref.contains(getString(R.string.prefs_user_rememberMe)) && !pref.getBoolean(getString(R.string.prefs_user_rememberMe), true)) {
            getSupportLoaderManager().restartLoader(LOADER__LOGOUT, null, new LogoutLoaderCallback(this));
        }

        // Ad4Screen
        Ad4ScreenManager.onCreate(this);
        // Notifications are unlocked here on every splash creation; SplashRunnable repeats this
        // when the app was opened from a notification.
        Ad4ScreenManager.setPushNotificationLocked(this, false);
	}

    @Override
    protected void onStart() {
        super.onStart();

        // DFP
        if (AppManager.isFeatureAdvertisingEnabled(this)) {
            // Requested in onStart, not onCreate, so a new interstitial is asked for each time the
            // splash becomes visible again.
            DFPManager.loadAd(this, getSupportLoaderManager(), DFPManager.AdType.INTERSTITIAL, DFPManager.AdPosition.INTERSTITIAL_SPLASH, true, "/");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this, a splash sent to the background would still open the home screen when the
        // delay ran out.
        mHandler.removeCallbacks(mSplashRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The delay stopped with the screen starts over when the screen comes back.
        mHandler.postDelayed(mSplashRunnable, SPLASH_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ad4ScreenManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ad4ScreenManager.onPause(this);
    }

    /***********************************************************************************************
	 * Runnable
	 **********************************************************************************************/

	private static class SplashRunnable implements Runnable {
        /**
         * The runnable is static and reaches the activity only through this field, which it uses
         * to start the next screen and to finish.
         */
        private Activity mActivity;

        SplashRunnable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {

            // The home screen is started only when the launch did not come from a notification. In
            // both cases the splash finishes afterwards.
            if (!Ad4ScreenManager.isApplicationOpenedFromNotification()) {
                // Start home activity
                mActivity.startActivity(new Intent(mActivity, HomeActivity.class));
            } else {
                Ad4ScreenManager.setPushNotificationLocked(mActivity, false);
            }

            // End self activity
            mActivity.finish();
        }
	}

    /***********************************************************************************************
     * Loader callbacks
     **********************************************************************************************/

    private class LogoutLoaderCallback implements LoaderManager.LoaderCallbacks<Void> {

        /**
         * Given the activity so the loader can be built with it as its context.
         */
        private Activity mActivity;

        LogoutLoaderCallback(Activity activity) {
            mActivity = activity;
        }

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new LogoutLoaderAsync(mActivity);
        }

        /**
         * The loader's result type is Void, so there is no result to handle when it finishes.
         */
        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }
    }
}
