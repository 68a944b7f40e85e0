package com.telritec.mobile.news.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.DrawableHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.manager.dpi.MenuManager;

/**
 * Entity that represent a Menu Element.
 *
 */
public class MenuElement {

    /**
     * Holds both the menu data and its own row view. The view is inflated once in the constructor
     * and reused for the element's lifetime.
     */
    private Context mContext;
    private String mLabel;
    private int mIconResId;
    private MenuManager.MenuContext mMenuContext;
    private Class<?> mActivityToLaunch = null;
    private String mPushScreenName = null;
    private Bundle mExtras = null;
    private boolean mTintIcon = false;

    private View mView;
    private ImageView mImageView;
    private TextView mTextViewLabel;



    /** Constructor ************************************************/

    /**
     * Constructs a MenuElement.
     *
     * @param context Context
     * @param label Label (ie. News, Favories, etc.)
     * @param iconResId IconResId
     * @param menuContext MenuContext
     * @param activityToLaunch Class<?> (can be null)
     * @param pushScreenName String (can be null)
     * @param tintIcon boolean
     * @param extras Bundle (can be null)
     */
    public MenuElement(Context context, String label, int iconResId, MenuManager.MenuContext menuContext, Class<?> activityToLaunch, String pushScreenName, boolean tintIcon, Bundle extras) {
        this.mContext = context;
        this.mLabel = label;
        this.mIconResId = iconResId;
        this.mMenuContext = menuContext;
        this.mActivityToLaunch = activityToLaunch;
        this.mPushScreenName = pushScreenName;
        this.mTintIcon = tintIcon;
        this.mExtras = extras;

        // Set view and get references
        mView = APIUpgradeHelper.inflate(LayoutInflater.from(context), R.layout.item_navigation_drawer_menu_main, null, false);
        mImageView = (ImageView) mView.findViewById(R.id.imageView);
        // The icon is set as the background. When tinting is on, setSelected later sets a tinted
        // copy as the image drawable, and the background stays in place.
        mImageView.setBackgroundResource(iconResId);
        mTextViewLabel = (TextView) mView.findViewById(R.id.textView);
        mTextViewLabel.setText(mLabel);
    }

    /**
     * Constructs a MenuElement.
     *
     * @param context Context
     * @param label Label (ie. News, Favories, etc.)
     * @param iconResId IconResId
     * @param menuContext MenuContext
     * @param activityToLaunch Class<?> (can be null)
     * @param pushScreenName String (can be null)
     * @param tintIcon boolean
     */
    public MenuElement(Context context, String label, int iconResId, MenuManager.MenuContext menuContext, Class<?> activityToLaunch, String pushScreenName, boolean tintIcon) {
        // Same as the full constructor, with no extras.
        this(context, label, iconResId, menuContext, activityToLaunch, pushScreenName, tintIcon, null);
    }

    /**********************************/
    /** Getters and setters **********/
    /********************************/


    public String getLabel() { return mLabel; }
    public MenuManager.MenuContext getMenuContext() {
        return mMenuContext;
    }
    public Class<?> getActivityToLaunch() { return mActivityToLaunch; }
    public String getPushScreenName() { return mPushScreenName; }
    public Bundle getExtras() { return mExtras; }
    public void setExtras(Bundle extras) { this.mExtras = extras; }
    public View getView() { return mView; }
    public ImageView getImageView() { return mImageView; }
    public TextView getTextView() { return mTextViewLabel; }


    /**********************************/
    /** Extra methods ****************/
    /********************************/

    /**
     * Set the current MenuElement selection state: selected or not.
     *
     * @param isSelected boolean
     */
    public void setSelected(boolean isSelected) {

        // Set the color states from the selection state
        if (isSelected) {
            // Colours are applied only here, so the row keeps its layout defaults until
            // setSelected is first called.
            mView.setBackgroundColor(APIUpgradeHelper.getColor(mContext, R.color.itemNavigationDrawerMenuMain_bg_selected));
            mTextViewLabel.setTextColor(APIUpgradeHelper.getColor(mContext, R.color.itemNavigationDrawerMenuMain_ft_label_selected));
        } else {
            mView.setBackgroundColor(APIUpgradeHelper.getColor(mContext, R.color.itemNavigationDrawerMenuMain_bg));
            mTextViewLabel.setTextColor(APIUpgradeHelper.getColor(mContext, R.color.itemNavigationDrawerMenuMain_ft_label));
        }

        // Set tint (its selected state)
        if (mTintIcon) {
            // The icon drawable is reloaded on every call. Untinted elements never reach this
            // block and keep only the background set in the constructor.
            int tintColor = APIUpgradeHelper.getColor(mContext, R.color.itemNavigationDrawerMenuMain_bg_iconUnselected);
            if (isSelected) tintColor = APIUpgradeHelper.getColor(mContext, R.color.itemNavigationDrawerMenuMain_bg_iconSelected);
            Drawable drawable = APIUpgradeHelper.getDrawable(mContext, mIconResId);
            DrawableHelper.setTint(drawable, tintColor);
            mImageView.setImageDrawable(drawable);
        }
    }

}
