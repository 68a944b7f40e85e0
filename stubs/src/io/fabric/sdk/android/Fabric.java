// Stand-in for Fabric's entry point: the Fabric SDK is not served by any registry here.
// with() logs the kits it is given; no kit talks to any server.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = Fabric.class.getSimpleName();

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getSimpleName());
        }
        if (null == sInstance) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}
