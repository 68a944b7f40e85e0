package com.telritec.mobile.common.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's loaders: loadInBackground runs on a worker thread and its result is handed to
 * the LoaderManager callbacks. The last result is kept, so a restarted screen gets it again without
 * a new load; a new load runs only when there is no result and none is running, or when the
 * content changed. A load still running when the screen stops is not cancelled, so a request
 * (login, comment...) is never sent twice.
 *
 * @param <T> the type of the loaded result
 */
public abstract class AbstractAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    /**
     * The last result delivered. A null result counts as a result, hence the separate flag.
     */
    private T mResult;
    private boolean mHasResult = false;
    private boolean mIsLoading = false;

    public AbstractAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * Keeps the result, then hands it on only while the loader is started. Nothing is delivered
     * once the loader has been reset.
     */
    @Override
    public void deliverResult(T data) {
        mIsLoading = false;
        if (isReset()) {
            return;
        }
        mResult = data;
        mHasResult = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Gives the kept result at once, and loads when needed.
     */
    @Override
    protected void onStartLoading() {
        if (mHasResult) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || (!mHasResult && !mIsLoading)) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        mIsLoading = true;
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        mResult = null;
        mHasResult = false;
        mIsLoading = false;
    }
}
