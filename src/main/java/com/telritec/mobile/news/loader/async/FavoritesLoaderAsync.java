package com.telritec.mobile.news.loader.async;

import android.content.Context;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.manager.dpi.DBArticlesManager;

import java.util.List;

/**
 * An {@link AsyncTaskLoader}<{@link List}<DPIArticle>> which returns a {@link List} of
 * {@link DPIArticle}.<br>
 * In this particular case, the list is the list of favorites articles saved in the application.<br>
 * The list is retrieved using the {@code DBArticlesManager#getAll() getAll} method in the
 * {@link DBArticlesManager DBArticlesManager}
 *
 */
public class FavoritesLoaderAsync extends AbstractAsyncTaskLoader<List<DPIArticle>> {

    /**
     * The loader returns the saved favorite articles.
     */
    public FavoritesLoaderAsync(Context context) {
        super(context);
    }

    /**
     * Runs on a worker thread, so the database read stays off the main thread. The list is
     * returned as getAll gives it.
     */
    @Override
    public List<DPIArticle> loadInBackground() {
        return DBArticlesManager.getAll();
    }
}
