// Stand-in for Google Play services ads' AdListener: play-services-ads is not served by any
// registry here. Ads are answered locally by the stand-in loaders, which call these methods.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad load; the default implementations do nothing.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
