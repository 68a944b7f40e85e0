package com.telritec.mobile.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be turned off, e.g. while a paywall covers the content. While
 * off, touches go to the children and the view does not scroll.
 */
public class StateScrollView extends ScrollView {

  // ===========================================================
  // Fields
  // ===========================================================

  private boolean mIsScrollingEnabled = true;

  // ===========================================================
  // Constructors
  // ===========================================================

  public StateScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // ===========================================================
  // Methods for/from SuperClass/Interfaces
  // ===========================================================

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return mIsScrollingEnabled && super.onInterceptTouchEvent(ev);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return mIsScrollingEnabled && super.onTouchEvent(ev);
  }

  // ===========================================================
  // Methods
  // ===========================================================

  public void setScrollingEnabled(boolean enabled) {
    mIsScrollingEnabled = enabled;
  }
}
