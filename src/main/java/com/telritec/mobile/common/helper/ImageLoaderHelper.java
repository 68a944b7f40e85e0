/*
 * Builds and caches one shared set of image display options: disk caching, clearing the view
 * before each load, downsampling oversized images, 16-bit RGB_565 bitmaps and a 400 ms fade-in.
 */
package com.telritec.mobile.common.helper;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderHelper {

    private static DisplayImageOptions options;

    private static final String TAG = ImageLoaderHelper.class.getSimpleName();

    public static DisplayImageOptions getBaseDisplayImageOptions() {
        if(options == null) {
            // Built only on the first call. Later calls return the same instance, so every caller
            // shares these settings, and edits to the builder take effect once per process.
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)

                            // scale if image is bigger than expected
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)

                            // use 16 bits per pixel
                    .bitmapConfig(Bitmap.Config.RGB_565)

                            // fade in the displayed image
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
        }

        return options;
    }
}
