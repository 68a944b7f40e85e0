/*
 * Checks CitySearchActivity against the test server. Typing part of a name lists matching cities,
 * and tapping one opens CityActivity with its articles. An unknown name shows the no-result text.
 * The device location lists the nearest city once both location permissions are granted. open()
 * builds the screen and keeps its list in mList, firstCity() waits for rows and returns their
 * text, and device() resets LocatorManager's static fields before every test.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.ScreenText;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.manager.LocatorManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

    /**
     * Set by open(); each test calls it before anything reads these fields.
     */
    private CitySearchActivity mActivity;
    private ListView mList;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
        // A fresh process: LocatorManager keeps the location service of the first application.
        ReflectionHelpers.setStaticField(LocatorManager.class, "sLocationManager", null);
        ReflectionHelpers.setStaticField(LocatorManager.class, "sIsListening", false);
    }

    private void open(Intent intent) {
        mActivity = Robolectric.buildActivity(CitySearchActivity.class, intent).setup().get();
        mList = mActivity.findViewById(R.id.listView);
    }

    private String firstCity() throws InterruptedException {
        // Waits until the list is visible and has at least one child, then returns its shown text,
        // trimmed.
        TestWait.until(() -> mList.getVisibility() == View.VISIBLE && mList.getChildCount() > 0);
        return ScreenText.of(mList).trim();
    }

    @Test
    public void aTypedNameListsItsCityWhichOpensWithItsArticles() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opened with the intent ScreenText.fromDrawer gives for the city-search entry of the home
        // screen's drawer.
        open(ScreenText.fromDrawer(home, R.string.menu_citySearch, CitySearchActivity.class));
        ((EditText) mActivity.findViewById(R.id.editText)).setText("lil");
        assertEquals("Lille", firstCity());

        // A click on row 0 with id 0 stands in for the user's tap, and the next started intent
        // must target CityActivity.
        mList.performItemClick(mList.getChildAt(0), 0, 0);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
        Activity city = Robolectric.buildActivity(CityActivity.class, next).setup().get();
        // Waits for the city's articles to load, then checks that the city name is shown as well.
        TestWait.until(() -> ScreenText.of(city.getWindow().getDecorView()).contains("Le nouveau tramway entre en service"));
        assertTrue(ScreenText.of(city.getWindow().getDecorView()).contains("Lille"));
    }

    @Test
    public void theDeviceLocationListsTheNearestCityOnceBothPermissionsAreGranted() throws Exception {
        // A null intent opens the screen without any extras.
        open(null);
        // A typed name's list shows first: the location's list then takes its rows.
        ((EditText) mActivity.findViewById(R.id.editText)).setText("lil");
        assertEquals("Lille", firstCity());
        // A fix at 50.30, 2.75 with the current time, for which the server's nearest city is
        // Arras.
        Location arras = new Location(LocationManager.GPS_PROVIDER);
        arras.setLatitude(50.30);
        arras.setLongitude(2.75);
        arras.setTime(System.currentTimeMillis());
        // Simulated on the shadow of the screen's own LocationManager, so the fix exists before
        // the button asks for one.
        shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(arras);
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // The user refuses one of the two: a toast tells that the permission is needed.
        mActivity.findViewById(R.id.button).performClick();
        // Both permissions go out in one request, fine first and then coarse.
        assertArrayEquals(asked, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);
        // The result is delivered by hand with request code 1; one denial of the two is enough for
        // the toast.
        mActivity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(mActivity.getString(R.string.toast__geolocation__permission_required), ShadowToast.getTextOfLatestToast());

        mActivity.findViewById(R.id.button).performClick();
        // Granted in the shadow application before the result arrives, so any later check of the
        // permissions also sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        mActivity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Waits until the rows of the typed search are replaced before reading the first city.
        TestWait.until(() -> !ScreenText.of(mList).contains("Lille"));
        assertEquals("Arras", firstCity());
    }

    @Test
    public void aNameWithoutCityShowsNoResult() throws Exception {
        open(null);
        ((EditText) mActivity.findViewById(R.id.editText)).setText("zzz");
        TestWait.until(() -> mActivity.findViewById(R.id.textView_no_result).getVisibility() == View.VISIBLE);
        // With no match, the list is hidden (GONE) rather than just emptied.
        assertEquals(View.GONE, mList.getVisibility());
    }
}
