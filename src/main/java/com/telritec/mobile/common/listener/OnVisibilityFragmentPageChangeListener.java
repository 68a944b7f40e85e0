package com.telritec.mobile.common.listener;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.telritec.mobile.common.interfaces.IVisibilityFragment;

/**
 * Page change listener telling the selected page, when it is an {@link IVisibilityFragment}, that
 * it is displayed. Subclasses give the fragment of the current page.
 * A page already made primary by a
 * {@link com.telritec.mobile.common.widget.RegisteredFragmentVisibilityStatePagerAdapter} has been
 * told by it (its user visible hint is then true), so it is not told twice.
 */
public abstract class OnVisibilityFragmentPageChangeListener implements ViewPager.OnPageChangeListener {

    public static String TAG = OnVisibilityFragmentPageChangeListener.class.getSimpleName();

    /**
     * @return the fragment of the current page, or null if it is not made yet
     */
    public abstract Fragment getCurrentFragment();

    @Override
    public void onPageSelected(int position) {
        Fragment fragment = getCurrentFragment();
        if ((fragment instanceof IVisibilityFragment) && !fragment.getUserVisibleHint()) {
            // The page is visible from now on; the hint also keeps the adapter from telling it
            // again when it makes the page primary.
            fragment.setUserVisibleHint(true);
            ((IVisibilityFragment) fragment).forceCallOnFragmentDisplayed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
