package com.telritec.mobile.common.helper;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * Helper to tint drawables.
 */
public class DrawableHelper {

    /**
     * Tint a drawable with a color. The drawable itself is tinted (after mutate, so other users of
     * the same resource keep their color), so callers may ignore the return value.
     *
     * @param drawable the drawable, may be null
     * @param color the color value (not a resource id)
     * @return the same drawable
     */
    public static Drawable setTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Tint a drawable and set it as the icon of a menu item
     *
     * @param drawable the icon
     * @param color the color value
     * @param menuItem the menu item, may be null
     */
    public static void tintMenuItemIcon(Drawable drawable, int color, MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setIcon(setTint(drawable, color));
        }
    }
}
