/*
 * Callback for being told that a CustomTabsClient service has connected or disconnected.
 */
package com.outbrain.OBSDK.ChromeCustomTabs;

import android.support.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
