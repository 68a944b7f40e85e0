package com.telritec.mobile.common.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility class to call methods whose signature depends on the API version.
 *
 * Example :
 *
 * <ul>
 *     <li>{@link #getDrawable(Context, int, Resources.Theme)} uses the themed variant from API 21 and the plain one before</li>
 * </ul>
 *
 */
public class APIUpgradeHelper {


    /**
     * Inflate a layout
     * @param inflater the LayoutInflater
     * @param layoutResource the layout resource to inflate
     * @return the layout inflate view
     */
    public static View inflate(LayoutInflater inflater, int layoutResource){
        // The root is null here, so attachToRoot has nothing to attach to. The inflated view comes
        // back on its own, and the layout params of its XML root are not applied.
        return inflate(inflater, layoutResource, null, true);
    }

    /**
     * Inflate a layout
     * @param inflater the LayoutInflater
     * @param layoutResource the layout resource to inflate
     * @param layoutRoot layout to attach the layout resource
     * @return the layout inflate view
     */
    public static View inflate(LayoutInflater inflater, int layoutResource, ViewGroup layoutRoot){
        // With a non-null root and attaching, LayoutInflater returns the root, not the newly
        // inflated view.
        return inflater.inflate(layoutResource, layoutRoot, true);
    }

    /**
     * Inflate a layout
     * @param inflater the LayoutInflater
     * @param layoutResource the layout resource to inflate
     * @param attachToRoot true to attach the inflate view to the layout resource
     * @return the layout inflate view
     */
    public static View inflate(LayoutInflater inflater, int layoutResource, boolean attachToRoot){
        return inflate(inflater, layoutResource, null, attachToRoot);
    }

    /**
     * Inflate a layout
     * @param inflater the LayoutInflater
     * @param layoutResource the layout resource to inflate
     * @param layoutRoot layout to attach the layout resource
     * @param attachToRoot true to attach the inflate view to the layout resource
     * @return the inflate layout view
     */
    public static View inflate(LayoutInflater inflater, int layoutResource, ViewGroup layoutRoot, boolean attachToRoot){
       return inflater.inflate(layoutResource, layoutRoot, attachToRoot);
    }


    /**
     * get the drawable requested, use this method to keep compatibility with API < 21
     * @param context the context of the application
     * @param id the id of the drawable to retrieve
     * @return the drawable retrieve
     */
    public static Drawable getDrawable(Context context, int id){
        // Uses no theme. From API 21 the themed variant is called with null.
        return getDrawable(context, id, null);
    }


    /**
     * get a drawable for a specific theme
     * @param context the context of the application
     * @param id the id of the drawable requested
     * @param theme the theme wanted
     * @return the drawable retrieve
     */
    @TargetApi(21)
    public static Drawable getDrawable(Context context, int id, @Nullable Resources.Theme theme){
        // The themed overload exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21){
            return context.getResources().getDrawable(id, theme);
        }
        else{
            // Before API 21 the theme argument is ignored.
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * get a color, use this method to keep compatibility with API < 23
     * @param context the context of the application
     * @param id the id of the color requested
     * @return the color value
     */

    public static int getColor(Context context, int id){
        // Uses no theme. From API 23 the themed variant is called with null.
        return getColor(context, id, null);
    }

    /**
     * get a color for a specific theme
     * @param context the context of the application
     * @param id the id of the color requested
     * @param theme the theme wanted
     * @return the color value
     */
    @TargetApi(23)
    public static int getColor(Context context, int id, @Nullable Resources.Theme theme){
        // The themed getColor exists only from API 23; older versions ignore the theme.
        if (Build.VERSION.SDK_INT >= 23){
            return context.getResources().getColor(id, theme);
        }
        else{
            return context.getResources().getColor(id);
        }
    }

    /**
     * parse a string with some html to a spanned element for a TextView, use this method to keep compatibility with API < 24
     * @param source the String value to parse
     * @return the spanned object parse
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Spanned fromHtml(String source) {
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY, matching the parsing used before API 24.
        return fromHtml(source, 0);
    }

    /**
     * parse a string with some html to a spanned element for a TextView
     * @param source the String value to parse
     * @param flags flags to transform html to spanned, ignored before API 24
     * @return the spanned object parse
     */
    public static Spanned fromHtml(String source, int flags){
        // Before API 24 the flags are ignored, because only the single-argument fromHtml exists
        // there.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(source, flags);
        }
        else{
            return Html.fromHtml(source);
        }
    }

}
