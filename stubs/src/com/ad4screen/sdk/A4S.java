// Stand-in for the Ad4Screen (Accengage) SDK's A4S: the SDK is not served by any registry here
// and its push/tracking server cannot be reached. The do-not-track switch and the static list
// subscriptions are kept on the device (SharedPreferences), so subscription statuses answer what
// was subscribed; no push is ever received.
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class A4S {

    private static final String PREFS = "a4s_stand_in";
    private static final String KEY_DO_NOT_TRACK = "doNotTrack";
    private static final String KEY_LIST_PREFIX = "staticList.";

    private static A4S sInstance;

    private final SharedPreferences mPrefs;
    private final Bundle mDeviceInfo = new Bundle();
    private boolean mPushNotificationLocked;

    /**
     * Result of an asynchronous request, given on the main looper.
     */
    public interface Callback<T> {
        void onResult(T result);

        void onError(int errorCode, String errorMessage);
    }

    private A4S(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized A4S get(Context context) {
        if (sInstance == null) {
            sInstance = new A4S(context);
        }
        return sInstance;
    }

    public static void setDoNotTrackEnabled(Context context, boolean doNotTrack) {
        get(context).mPrefs.edit().putBoolean(KEY_DO_NOT_TRACK, doNotTrack).apply();
    }

    /**
     * Device info is kept only while tracking is allowed.
     */
    public void updateDeviceInfo(Bundle info) {
        if (!mPrefs.getBoolean(KEY_DO_NOT_TRACK, false)) {
            mDeviceInfo.putAll(info);
        }
    }

    public void startActivity(Activity activity) {
        // Sessions are only measured by the Ad4Screen server; nothing to record here.
    }

    public void stopActivity(Activity activity) {
        // Sessions are only measured by the Ad4Screen server; nothing to record here.
    }

    public void setPushNotificationLocked(boolean locked) {
        mPushNotificationLocked = locked;
    }

    public void subscribeToLists(StaticList... lists) {
        setSubscribed(lists, true);
    }

    public void unsubscribeFromLists(StaticList... lists) {
        setSubscribed(lists, false);
    }

    private void setSubscribed(StaticList[] lists, boolean subscribed) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (StaticList list : lists) {
            editor.putBoolean(KEY_LIST_PREFIX + list.getListId(), subscribed);
        }
        editor.apply();
    }

    /**
     * Answers, on the main looper, the given lists with their stored subscription status.
     */
    public void getSubscriptionStatusForLists(List<StaticList> lists, final Callback<List<StaticList>> callback) {
        final List<StaticList> statuses = new ArrayList<>(lists.size());
        for (StaticList list : lists) {
            statuses.add(new StaticList(list.getListId(), mPrefs.getBoolean(KEY_LIST_PREFIX + list.getListId(), false)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(statuses);
            }
        });
    }
}
