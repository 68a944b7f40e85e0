package com.telritec.mobile.common.helper;

import android.graphics.Color;

/**
 * Helper to derive colors from a color.
 */
public class ColorHelper {

    /**
     * Get a darker color: the red, green and blue parts are multiplied by the factor, the alpha
     * is kept. For example, 0.7 turns #FF808080 into #FF595959.
     *
     * @param color the color
     * @param factor between 0 (black) and 1 (unchanged)
     * @return the darker color
     */
    public static int darkerColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }

    /**
     * Get the color with its alpha multiplied by the factor. For example, 0.8 on an opaque color
     * gives an alpha of 204.
     *
     * @param color the color
     * @param factor between 0 (transparent) and 1 (unchanged)
     * @return the color with the adjusted alpha
     */
    public static int adjustAlphaColor(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }
}
