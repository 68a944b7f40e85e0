// Stand-in for Crashlytics' CrashlyticsCore: Crashlytics is not served by any registry here.
// User fields, keys, messages and exceptions are kept in memory and logged; nothing is sent.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real kit, user email, name and identifier go into the same key map as setString,
 * setBool stores the text true or false, and the getters return the live synchronized collections.
 */
public class CrashlyticsCore {

    private static final String TAG = CrashlyticsCore.class.getSimpleName();

    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    private final Map<String, String> mKeys = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<String> mMessages = Collections.synchronizedList(new ArrayList<String>());
    private final List<Throwable> mExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void setUserEmail(String email) {
        setString("user_email", email);
    }

    public void setUserName(String name) {
        setString("user_name", name);
    }

    public void setUserIdentifier(String identifier) {
        setString("user_identifier", identifier);
    }

    public void setString(String key, String value) {
        mKeys.put(key, value);
    }

    public void setBool(String key, boolean value) {
        mKeys.put(key, String.valueOf(value));
    }

    public void log(String message) {
        mMessages.add(message);
        Log.d(TAG, message);
    }

    public void logException(Throwable throwable) {
        mExceptions.add(throwable);
        Log.w(TAG, "logException", throwable);
    }

    public Map<String, String> getKeys() {
        return mKeys;
    }

    public List<String> getMessages() {
        return mMessages;
    }

    public List<Throwable> getExceptions() {
        return mExceptions;
    }
}
