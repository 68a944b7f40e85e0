package com.telritec.mobile.common.fragment;

import android.support.v4.app.Fragment;

import com.telritec.mobile.common.interfaces.IVisibilityFragment;

/**
 * Abstract fragment for visibility management
 */
public abstract class AbstractVisibilityFragment extends Fragment implements IVisibilityFragment {

	/**
	 * Cleared in onPause, not onStop, so display callbacks requested while paused wait for the
	 * next onStart or onResume.
	 */
	private boolean mIsOnStartAlreadyCalled = false;
	private boolean mNeedForceCallOnFragmentDisplayed = false;

    public static String TAG = AbstractVisibilityFragment.class.getSimpleName();

	/**
	 * onStart Managed the Visibility
	 */
	@Override
	public void onStart() {
		super.onStart();
		mIsOnStartAlreadyCalled = true;

		if (mNeedForceCallOnFragmentDisplayed) {
			mNeedForceCallOnFragmentDisplayed = false;
			onFragmentDisplayed();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		mIsOnStartAlreadyCalled = false;

	}

	@Override
	public void onResume() {
		super.onResume();
		mIsOnStartAlreadyCalled = true;

		if (mNeedForceCallOnFragmentDisplayed) {
			mNeedForceCallOnFragmentDisplayed = false;
			onFragmentDisplayed();
		}
	}

    /**
	 * Fragment Displayed
	 */
	public abstract void onFragmentDisplayed();

	@Override
	public void forceCallOnFragmentDisplayed() {
		if (mIsOnStartAlreadyCalled) {
			onFragmentDisplayed();
		} else {
			// Deferred to the next onStart or onResume. Several requests made meanwhile collapse into one
			// call.
			mNeedForceCallOnFragmentDisplayed = true;
		}
	}
}
