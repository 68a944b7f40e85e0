package com.telritec.mobile.common.animation;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Implementation of {@link ViewPager.PageTransformer} where the page leaving to the left slides
 * away normally, and the page coming from the right rises from behind it: it fades in and grows
 * from 75% to full size, staying in place
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    public static String TAG = DepthPageTransformer.class.getSimpleName();

    private static final float MIN_SCALE = 0.75f;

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

        if (position < -1 || position > 1) {
            // Off screen.
            view.setAlpha(0f);
        } else if (position <= 0) {
            // Current page, or the one leaving to the left: the default slide.
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
            // Page coming from the right. Fading out as position goes from 0 to 1, and the
            // translation cancels the default slide. For example, position 0.5 gives alpha 0.5
            // and scale 0.875.
            view.setAlpha(1f - position);
            view.setTranslationX(view.getWidth() * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
