// Stand-in for Google Play services ads' PublisherAdView: play-services-ads is not served by any
// registry here. A plain empty view; a load answers onAdLoaded() on the main looper unless the
// view was destroyed.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;

public class PublisherAdView extends FrameLayout {

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setCorrelator(Correlator correlator) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * The view takes the size of the first ad size (dp) as its minimum size.
     */
    public void setAdSizes(AdSize... adSizes) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSizes[0].getWidth() * density));
        setMinimumHeight(Math.round(adSizes[0].getHeight() * density));
    }

    public void setManualImpressionsEnabled(boolean enabled) {
    }

    public void loadAd(PublisherAdRequest request) {
        request.onLoad(mAdUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && null != mAdListener) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
    }
}
