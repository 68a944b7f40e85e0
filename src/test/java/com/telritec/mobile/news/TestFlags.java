package com.telritec.mobile.news;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of another build: a context whose resources answer some bool and string
 * resources (conf_feature_* flags, conf_* values) with other values.
 */
public final class TestFlags {

    private TestFlags() {
    }

    /**
     * @param idsAndValues resource id, value, resource id, value...
     */
    public static Context with(Context base, Object... idsAndValues) {
        final Map<Integer, Object> values = new HashMap<>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            values.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
        }
        final Resources r = base.getResources();
        final Resources resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return values.containsKey(id) ? (Boolean) values.get(id) : super.getBoolean(id);
            }

            @Override
            public String getString(int id) {
                return values.containsKey(id) ? (String) values.get(id) : super.getString(id);
            }
        };
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
