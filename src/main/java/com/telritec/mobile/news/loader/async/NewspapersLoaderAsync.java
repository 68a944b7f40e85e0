package com.telritec.mobile.news.loader.async;

import android.content.Context;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import java.util.List;
import java.util.Map;

/**
 * An {@link AsyncTaskLoader}<{@link Map}<{@link String}, {@link List}<{@link REPNewspaper}>>> which returns
 * the newspapers given by the {@link NewspapersManager}.
 *
 */
public class NewspapersLoaderAsync extends AbstractAsyncTaskLoader<Map<String, List<REPNewspaper>>> {

    /**
     * Indicate if the newspapers are loaded from the cache
     */
    private boolean mIsFromCache;

    /**
     * The cache choice is fixed when the loader is built, so a new loader is needed to load from
     * another source.
     */
    public NewspapersLoaderAsync(Context context, boolean isFromCache) {
        super(context);
        mIsFromCache = isFromCache;
    }

    @Override
    public Map<String, List<REPNewspaper>> loadInBackground() {
        // Runs off the main thread and returns the newspapers grouped by String key.
        return NewspapersManager.getNewspapers(getContext(), mIsFromCache);
    }
}
