/*
 * Starts two independent startup loads. If the kiosk menu has an element, newspapers are fetched
 * on a new worker thread, and a Handler then sends a local "broadcast.newspapers_updated" intent
 * on the caller's thread. If the access factory reports pass use, the pass count is refreshed
 * through the given LoaderManager. preloadApplication returns without waiting for the newspaper
 * fetch to finish.
 */
package com.telritec.mobile.news.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;

import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.manager.PassManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

/**
 * Preloads application data.
 */
public class AppPreload {

	/**
	 * The only message code sent. handleMessage does not check msg.what, so any message to this
	 * handler triggers the broadcast.
	 */
	private static final int MSG__NEWSPAPERS_UPDATED = 1;

	/** HANDLER */
	private static Handler mNewspapersUpdatedHandler;

	/**
	 * Preload application.
	 */
	public static void preloadApplication(final Context context, final LoaderManager loaderManager) {
		// LOAD NEWSPAPERS
		preloadNewspapers(context);

		// UPDATE PASS
		preloadNumberOfPassAvailable(context, loaderManager);
	}

	// ----------------------------------------------------
	// PRELOAD COMPONENTS
	// ----------------------------------------------------

	/**
	 * Load newspapers.
	 */
	private static void preloadNewspapers(final Context context) {
		if (MenuManager.hasMenuElement(context, MenuManager.MenuContext.KIOSK)) {
			// The no-argument Handler binds to the calling thread's Looper. preloadApplication
			// must therefore run on a thread that has one, and the broadcast is delivered back on
			// that thread.
			mNewspapersUpdatedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Receivers registered with LocalBroadcastManager for this exact action string
					// are notified. The broadcast is sent only after the fetch call has returned.
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast.newspapers_updated"));
				}
			};

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the calling thread. Its return value is discarded, and the message
					// below is sent only after this call returns.
					NewspapersManager.getNewspapers(context, false);
					// Reads the static field when it runs. A later preloadApplication call made
					// before this point could have replaced it with a newer Handler.
					mNewspapersUpdatedHandler.sendEmptyMessage(MSG__NEWSPAPERS_UPDATED);
				}
			}).start();
		}
	}

	/**
	 * Preload number of article Pass available.
	 */
	private static void preloadNumberOfPassAvailable(final Context context, final LoaderManager loaderManager) {
		// When the access factory reports no pass use, no pass update is started.
		if (AccessManagerFactory.getInstance().usePass()) {
			PassManager.updateNumberOfPass(context, loaderManager);
		}
	}
}
