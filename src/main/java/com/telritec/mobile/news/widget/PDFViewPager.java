/*
 * A ViewPager that passes every touch event it is offered for interception to an optional touch
 * listener and gesture detector. After that, the base pager may intercept only single-pointer
 * events, and only while an OnPagerListener says paging is allowed. With no OnPagerListener set,
 * it never intercepts, so child views receive all gestures.
 */
package com.telritec.mobile.news.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telritec.mobile.news.helper.ExceptionHelper;

public class PDFViewPager extends ViewPager {

    private static final String TAG = PDFViewPager.class.getSimpleName();


    private GestureDetector mGestureDetector;
    private View.OnTouchListener mOnTouchListener;
    private OnPagerListener mOnPagerListener;

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Selecting the page already shown is skipped, so the base pager is never asked to move to
        // where it is.
        if (getCurrentItem() != item) {
            super.setCurrentItem(item);
        }
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }
    public void setOnPagerListener(OnPagerListener onPagerListener) {
        mOnPagerListener = onPagerListener;
    }

    /**
     * The listener is stored instead of registered with View, so it is called only from
     * onInterceptTouchEvent.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean wasInterceptedByViewPager = false;

        if (mOnTouchListener != null) {
            // The view argument is null and the result is ignored, so the listener can only
            // observe events.
            mOnTouchListener.onTouch(null, ev);
        }

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }

        // The pager only intercepts single-finger gestures, and only when the listener allows paging
        if (mOnPagerListener != null && mOnPagerListener.canChangePage() && ev.getPointerCount() == 1) {
            try {
                wasInterceptedByViewPager = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException illegalArgumentException) {
                // A failed intercept is reported and then counts as not intercepted, because the
                // false default is returned.
                ExceptionHelper.handleException(TAG, illegalArgumentException, false);
            }
        }

        return wasInterceptedByViewPager;
    }

    /**
     * Checked on each event; returning false hands all touches to the children.
     */
    public interface OnPagerListener {
        boolean canChangePage();
    }
}
