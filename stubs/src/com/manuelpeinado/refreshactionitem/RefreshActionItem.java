// Stand-in for the RefreshActionItem library's action view: the library is not served by any
// registry here. A small action view: the menu item's icon with a count badge over it; a tap
// calls the listener.
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Unlike the library's item, which can replace its icon with a progress indicator, this stub never
 * shows progress: a centered icon sits under a badge hidden until showBadge(), and the whole view
 * is clickable for the listener.
 */
public class RefreshActionItem extends FrameLayout implements View.OnClickListener {

    private final ImageView mImageView;
    private final TextView mBadge;
    private RefreshActionListener mRefreshActionListener;

    public interface RefreshActionListener {
        void onRefreshButtonClick(RefreshActionItem sender);
    }

    public RefreshActionItem(Context context) {
        this(context, null);
    }

    public RefreshActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mBadge = new TextView(context);
        mBadge.setVisibility(GONE);
        addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(this);
    }

    /**
     * Takes the item's icon and title.
     */
    public void setMenuItem(MenuItem menuItem) {
        mImageView.setImageDrawable(menuItem.getIcon());
        setContentDescription(menuItem.getTitle());
    }

    public void setRefreshActionListener(RefreshActionListener listener) {
        mRefreshActionListener = listener;
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public TextView getBadge() {
        return mBadge;
    }

    public void showBadge(String text) {
        mBadge.setText(text);
        mBadge.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (mRefreshActionListener != null) {
            mRefreshActionListener.onRefreshButtonClick(this);
        }
    }
}
