package com.telritec.mobile.common.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.telritec.mobile.common.helper.WindowHelper;

/**
 * This is a touch listener to manage fullScreen mode with WebView.
 * This class toggles the application's fullscreen mode when you release your finger in WebView.
 * Supply the activity containing this WebView to have a good fullscreen experience.
 *
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class OnWebViewFullScreenTouchListener implements View.OnTouchListener {

	/**
	 * For touch detection
	 */
	public static final int FINGER_RELEASED = 0;
	/**
	 * For touch detection
	 */
	public static final int FINGER_DRAGGING = 2;

    private static final String TAG = OnWebViewFullScreenTouchListener.class.getSimpleName();
	/**
	 * For touch detection
	 */
	private int mFingerState = FINGER_RELEASED;


	private Activity mActivity;

	public OnWebViewFullScreenTouchListener(Activity activity) {
        mActivity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int touchAction = event.getAction();
		switch (touchAction) {
			case MotionEvent.ACTION_DOWN:
				mFingerState = FINGER_RELEASED;
				break;
			case MotionEvent.ACTION_MOVE:
				mFingerState = FINGER_DRAGGING;
				break;
			case MotionEvent.ACTION_UP:
				if (mFingerState != FINGER_DRAGGING) {
					mFingerState = FINGER_RELEASED;
					// getActionBar only exists from API 11, so older devices never toggle
					// fullscreen.
					if (Build.VERSION.SDK_INT >= 11) {
                        // A visible action bar is taken to mean the screen is not fullscreen, so
                        // each finger release flips the current mode.
                        if (WindowHelper.isActionBarVisible((mActivity.getActionBar()))) {
							WindowHelper.setFullScreen(mActivity);
                        } else {
							WindowHelper.unsetFullScreen(mActivity);
						}
					}
				}
				break;
		}
		// Returning false leaves the event unconsumed, so the WebView still scrolls and handles
		// taps itself.
		return false;
	}
}
