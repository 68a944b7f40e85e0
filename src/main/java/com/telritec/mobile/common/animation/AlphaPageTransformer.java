package com.telritec.mobile.common.animation;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Implementation of {@link ViewPager.PageTransformer} that fades the pages
 * and offsets their scroll according to their position
 */
public class AlphaPageTransformer implements ViewPager.PageTransformer {

    public static String TAG = AlphaPageTransformer.class.getSimpleName();

    /**
     * <p>
     * transformPage add the effect to the view
     * </p>
     *
     * @param view
     * @param position
     */
    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {

        // Alpha falls linearly with distance from the centre. Position 0 is opaque, ±0.5 gives
        // 0.5, and ±1 is fully transparent.
        view.setAlpha(1.f - Math.abs(position));

        if (position < 0) {
            // Both branches set scrollX to width × position. For example, width 400 and position
            // −0.25 give −100.
            view.setScrollX((int) (view.getWidth() * position));
        } else if (position > 0) {
            view.setScrollX(-(int) (view.getWidth() * -position));
        } else {
            view.setScrollX(0);
        }
    }
}
