package com.telritec.mobile.common.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.telritec.mobile.common.interfaces.IVisibilityFragment;

/**
 * A {@link FragmentStatePagerAdapter} that keeps the fragments of the pages alive in the pager by
 * position (see {@link #getRegisteredFragment(int)}), and tells each {@link IVisibilityFragment}
 * when it becomes the page shown, including the first page, which gets no onPageSelected. The
 * page left is told by the base class, through setMenuVisibility(false).
 */
public abstract class RegisteredFragmentVisibilityStatePagerAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

	/**
	 * False until this adapter has shown a page, so the first page is told even when it comes
	 * back from a saved state with its user visible hint still true.
	 */
	private boolean mHasShownPage = false;

	public RegisteredFragmentVisibilityStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mRegisteredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mRegisteredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The base class gives the pages a false user visible hint until it makes them primary, so a
	 * false hint here means the page was not shown yet. Called again for the same page, this does
	 * nothing.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		boolean isNewlyShown = (fragment != null) && (!mHasShownPage || !fragment.getUserVisibleHint());
		super.setPrimaryItem(container, position, object);
		if (fragment != null) {
			mHasShownPage = true;
		}
		if (isNewlyShown && (fragment instanceof IVisibilityFragment)) {
			// Runs now if the fragment is started, else at its onStart.
			((IVisibilityFragment) fragment).forceCallOnFragmentDisplayed();
		}
	}

	/**
	 * @param position the page position
	 * @return the fragment of the page, or null if the pager holds none at that position
	 */
	public Fragment getRegisteredFragment(int position) {
		return mRegisteredFragments.get(position);
	}
}
