// Stand-in for Google Play services ads' AdLoader: play-services-ads is not served by any
// registry here. No ad network is asked: a load answers, on the main looper, with a blank
// NativeContentAd given to the caller's content-ad listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private final String mAdUnitId;
    private final NativeContentAd.OnContentAdLoadedListener mContentAdListener;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mContentAdListener = builder.mContentAdListener;
    }

    public void loadAd(PublisherAdRequest request) {
        request.onLoad(mAdUnitId);
        if (null != mContentAdListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mContentAdListener.onContentAdLoaded(new NativeContentAd());
                }
            });
        }
    }

    public static class Builder {

        private final String mAdUnitId;
        private NativeContentAd.OnContentAdLoadedListener mContentAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder withCorrelator(Correlator correlator) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
