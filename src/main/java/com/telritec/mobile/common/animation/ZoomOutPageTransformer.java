package com.telritec.mobile.common.animation;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Implementation of {@link ViewPager.PageTransformer} that shrinks and fades the pages while they
 * are scrolled: a page is at full size and opacity in the centre, and at 85% size and 50% opacity
 * one page away
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    public static String TAG = ZoomOutPageTransformer.class.getSimpleName();

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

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
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1 || position > 1) {
            // Off screen.
            view.setAlpha(0f);
        } else {
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // The shrunk pages are moved toward each other, so the gap between them stays small.
            float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // The alpha follows the scale: 1 at full size, MIN_ALPHA at MIN_SCALE.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
