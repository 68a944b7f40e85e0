// Stand-in for Google Play services ads' PublisherInterstitialAd: play-services-ads is not served
// by any registry here. A load answers onAdLoaded() on the main looper; show() only logs, as
// there is no ad to display.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.Correlator;

public class PublisherInterstitialAd {

    private static final String TAG = PublisherInterstitialAd.class.getSimpleName();

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setCorrelator(Correlator correlator) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        mLoaded = false;
        request.onLoad(mAdUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (null != mAdListener) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            Log.d(TAG, "show " + mAdUnitId);
        }
    }
}
