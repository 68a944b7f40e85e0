package com.telritec.mobile.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a test: the device's state that Android would give the app.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /**
     * Names the device's connected networks ("MOBILE", "WIFI") as Android does; Robolectric leaves
     * their type names empty.
     */
    public static void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo networkInfo : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(networkInfo, "mTypeName", ConnectivityManager.TYPE_WIFI == networkInfo.getType() ? "WIFI" : "MOBILE");
        }
    }
}
