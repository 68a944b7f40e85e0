// Stand-in for the Gemius SDK's MobilePlugin: not served by any registry here. A service that
// takes a page hit (its extra parameters) with the server prefix and identifier stored in its
// preferences, keeps it in HITS and logs it; nothing is sent. Declare it in the manifest to run it.
package com.gemius.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobilePlugin extends Service {

    private static final String TAG = MobilePlugin.class.getSimpleName();

    public static final String SHARED_PREFS_NAME = "gemius_mobile_plugin";
    public static final String SERVERPREFIX = "server_prefix";
    public static final String IDENTIFIER = "identifier";
    public static final String EXTRAPARAMS = "extra_params";

    /**
     * The hits taken so far, oldest first, as "serverPrefix|identifier|extraParams".
     */
    public static final List<String> HITS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            String hit = preferences.getString(SERVERPREFIX, null) + "|" + preferences.getString(IDENTIFIER, null)
                    + "|" + intent.getStringExtra(EXTRAPARAMS);
            HITS.add(hit);
            Log.d(TAG, "hit " + hit);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
