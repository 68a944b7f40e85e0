/*
 * A ViewPager meant to sit inside another scrolling parent, deciding on each touch event whether
 * that parent may intercept the gesture. A drag is kept while it moves across the pager's own
 * pages, but on the first or last page a drag away from the pages goes to the parent unless the
 * pager already claimed it. A tap is reported to a delegate when the finger lifts close to where
 * it went down.
 */
package com.telritec.mobile.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("ClickableViewAccessibility")
public class InsideViewPager extends ViewPager {

  // ===========================================================
  // Constants
  // ===========================================================

  private static final int MAX_DELTA = 8;

  // ===========================================================
  // Fields
  // ===========================================================

  private float mLastX;
  private float mLastXDown;
  /**
   * The two slide flags stay set for the rest of a gesture once the pager claims it, so a later
   * reversal is not handed to the parent; they reset on ACTION_UP.
   */
  private boolean mSlidingRight;
  private boolean mSlidingLeft;
  private InterfaceItemClick mDelegate;
  /**
   * With one item on page 0, every move is given to the parent.
   */
  private int mNbrItems = 1; // default value set to 1

  // ===========================================================
  // Constructors
  // ===========================================================

  public InsideViewPager(Context context) {
    super(context);
  }

  public InsideViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // ===========================================================
  // Methods for/from SuperClass/Interfaces
  // ===========================================================

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    final int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Claimed at down, before any direction is known, so the parent cannot take the gesture
        // early.
        getParent().requestDisallowInterceptTouchEvent(true);
        mLastX = ev.getX();
        mLastXDown = ev.getX();
        break;
      // On middle pages no branch runs, so the claim made at down stays in force.
      case MotionEvent.ACTION_MOVE:
        if (mNbrItems == 1 && getCurrentItem() == 0) {
          getParent().requestDisallowInterceptTouchEvent(false);
        } else if (getCurrentItem() == 0) {
          // On the first page a decreasing x moves toward the next page and stays with the pager;
          // an increasing x would leave before page 0 and goes to the parent.
          if (mLastX > ev.getX() || mSlidingRight) {
            mSlidingRight = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
          } else {
            getParent().requestDisallowInterceptTouchEvent(false);
          }
        } else if (getCurrentItem() == getAdapter().getCount() - 1) {
          // On the last page an increasing x moves back a page; a decreasing x would leave past
          // the end and goes to the parent.
          if (mLastX < ev.getX() || mSlidingLeft) {
            mSlidingLeft = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
          } else {
            getParent().requestDisallowInterceptTouchEvent(false);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // Movement under MAX_DELTA counts as a tap: down at 100 and up at 106 differ by 6 and fire
        // the callback, while up at 110 does not.
        if (Math.abs(mLastXDown - ev.getX()) < MAX_DELTA && mDelegate != null) {
          mDelegate.OnItemGalleryClick();
        }
        mLastX = ev.getX();
        mSlidingLeft = false;
        mSlidingRight = false;
        break;
      default:
        break;
    }

    // The superclass still sees every event so paging works, and returning true consumes the whole
    // gesture.
    super.onTouchEvent(ev);
    return true;
  }

  // ===========================================================
  // Methods
  // ===========================================================

  public void setDelegate(InterfaceItemClick delegate) {
    mDelegate = delegate;
  }

  public void setNbrItems(int nbrItems) {
    this.mNbrItems = nbrItems;
  }

  // ===========================================================
  // Inner and Anonymous Classes
  // ===========================================================

  public interface InterfaceItemClick {
    public void OnItemGalleryClick();
  }
}
