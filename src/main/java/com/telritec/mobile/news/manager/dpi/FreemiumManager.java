package com.telritec.mobile.news.manager.dpi;

import android.content.Context;

import com.telritec.mobile.news.manager.PreferencesManager;

/**
 * Delegates to PreferencesManager, which holds the per-article seen state. This class keeps no
 * state of its own.
 */
public class FreemiumManager {

    // ---------------------------------------------------------------------------------------------
    // F R E E M I U M   M A N A G E R
    // ---------------------------------------------------------------------------------------------

    /**
     * Add an article opened
     *
     * @param context  the current context
     * @param articleId the article id
     */
    public static void addArticleSeen (final Context context, final String articleId) {
        // Records the article id so hasReadArticle returns true for it afterwards.
        PreferencesManager.addPrefsFreemiumArticle(context, articleId);
    }

    /**
     * Whether an article has already been opened
     *
     * @param context  the current context
     * @param articleId the article id
     */
    public static boolean hasReadArticle (final Context context, final String articleId) {
        return PreferencesManager.hasPrefsFreemiumArticle(context, articleId);
    }
}
