// Stand-in for Google Play services ads' NativeContentAdView: play-services-ads is not served by
// any registry here. A plain FrameLayout (usable from layouts) that keeps the ad and the asset
// views registered on it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

    private NativeAd mNativeAd;
    private View mHeadlineView;
    private View mBodyView;
    private View mAdvertiserView;
    private View mImageView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setAdvertiserView(View view) {
        mAdvertiserView = view;
    }

    public void setImageView(View view) {
        mImageView = view;
    }
}
