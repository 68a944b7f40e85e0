/*
 * Calls SSOManager.logout in the background. The loader produces no data, so it returns null and
 * callers only learn that it has finished.
 */
package com.telritec.mobile.news.loader.async;

import android.app.Activity;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.news.manager.SSOManager;

/**
 * An {@link AsyncTaskLoader}<{@link Void}> which logouts the user.
 *
 */
public class LogoutLoaderAsync extends AbstractAsyncTaskLoader<Void> {


    public LogoutLoaderAsync(Activity activity) {
        super(activity);
    }

    @Override
    public Void loadInBackground() {
        SSOManager.logout(getContext());
        return null;
    }
}
