// Stand-in for Google Play services ads' NativeAd: play-services-ads is not served by any registry
// here. Only the image type that DFPManager reads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
