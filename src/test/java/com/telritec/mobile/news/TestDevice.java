package com.telritec.mobile.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a test: the device's state that Android would give the app.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /**
     * Starts the test as a fresh app process would, with the device online: the support library's
     * LocalBroadcastManager, a process-wide singleton, forgets the receivers of earlier tests'
     * activities, and the connected networks are named ("MOBILE", "WIFI") as Android names them;
     * Robolectric leaves their type names empty.
     */
    public static void connectWifi() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo networkInfo : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(networkInfo, "mTypeName", ConnectivityManager.TYPE_WIFI == networkInfo.getType() ? "WIFI" : "MOBILE");
        }
    }
}
