/*
 * Keeps favorite articles as Gson JSON in a private SharedPreferences file, one entry per article
 * id. init must run before any other call, because every method reads the static preferences field
 * it sets. Adding an article whose id is already stored replaces its JSON, and toggle removes or
 * adds depending on whether that id key exists.
 */
package com.telritec.mobile.news.manager.dpi;

import android.content.Context;
import android.content.SharedPreferences;

import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Simple database manager with few basic function. Can be used as Favorites. Create one database ID per functionality.
 */
public class DBArticlesManager {

    public static enum DB {FAVORITES};

    private static final String PREF_ARTICLES__FAVORITES = "articlesFavorites.dat";
    private static SharedPreferences mSharedPreferencesFavorites;

    public static void init(Context context) {
        mSharedPreferencesFavorites = context.getSharedPreferences(PREF_ARTICLES__FAVORITES, Context.MODE_PRIVATE);
    }

    public static List<DPIArticle> getAll() {
        List<DPIArticle> result = new ArrayList<>();

        Map<String, ?> entries = mSharedPreferencesFavorites.getAll();
        for (String objectID : entries.keySet()) {
            String json = mSharedPreferencesFavorites.getString(objectID, "");
            // Each stored value is parsed back into a new DPIArticle, so changes to the returned
            // objects are not saved until add is called again.
            result.add(new Gson().fromJson(json, DPIArticle.class));
        }
        return result;
    }

    public static void add(DPIArticle object) {
        assert object != null;
        // commit writes to disk synchronously, so calling this on the UI thread blocks until the
        // write is done.
        mSharedPreferencesFavorites.edit().putString(object.getId(), new Gson().toJson(object)).commit();
    }

    public static void remove(DPIArticle object) {
        assert object != null;
        mSharedPreferencesFavorites.edit().remove(object.getId()).commit();
    }

    public static void toggle(DPIArticle object) {
        // Only the id is checked, so toggling an edited copy of a saved article removes it rather
        // than updating its stored fields.
        if (mSharedPreferencesFavorites.contains(object.getId())) {
            DBArticlesManager.remove(object);
        } else {
            DBArticlesManager.add(object);
        }
    }

    public static boolean contains(String objectID) {
        return mSharedPreferencesFavorites.contains(objectID);
    }
}
