/*
 * Checks two listeners by attaching them to plain views in Robolectric activities and replaying a
 * click or a touch. The first test clicks once with default intent resolution to capture the store
 * intent. It then turns on activity checking and registers a browser for the web store URL, so the
 * second click takes the fallback path. The second test sends two identical finger releases to one
 * web view and expects the action bar and the window's full-screen flag to flip, then flip back.
 */
package com.telritec.mobile.common.listener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The store link and the web view's full screen toggle, wired as a screen would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListenersTest {

    @Test
    public void marketClickOpensTheStorePageOrItsWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(activity);
        button.setOnClickListener(new OnGoToMarketClickListener());
        button.performClick();
        assertEquals("market://details?id=com.google.android.gms", shadowOf(activity).getNextStartedActivity().getDataString());

        // Without a store application, its web page opens in the browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Only the https store URI gets a resolving activity; the market URI still has none, which
        // is what drives the listener to its web fallback.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        button.performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void fingerReleasedOnTheWebViewTogglesFullScreen() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(android.R.style.Theme_Material_Light); // a theme with an action bar
        Activity activity = controller.setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        webView.setOnTouchListener(new OnWebViewFullScreenTouchListener(activity));

        // The arguments are downTime 0, eventTime 0, ACTION_UP, x 1, y 1 and metaState 0; only a
        // release is dispatched, with no ACTION_DOWN before it.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(activity.getActionBar().isShowing());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A second identical release must undo the first: the action bar shows again and
        // FLAG_FULLSCREEN is cleared.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
