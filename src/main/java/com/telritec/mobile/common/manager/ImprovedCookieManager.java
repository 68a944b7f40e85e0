package com.telritec.mobile.common.manager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;

/**
 * Save cookies received by HTTP connections.
 */
public class ImprovedCookieManager {

    /**
     * Cookie manager to save cookies received.
     * The class will use these cookies at each connection  without referencing them.
     */
    private CookieManager mCookieManager;

    public ImprovedCookieManager() {
        this.mCookieManager = new CookieManager();
        // Stores cookies from any host, not only from the server that was contacted.
        mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // As the process-wide default, HttpURLConnection stores and sends these cookies on every
        // connection; a newer instance replaces this one.
        CookieHandler.setDefault(mCookieManager);
    }

    /**
     * Delete all cookies.
     */
    public void clear() {
        if (this.mCookieManager != null) {
            this.mCookieManager.getCookieStore().removeAll();
        }
    }

    /**
     * Crude way to list cookies of CookieStore, Stringify them a concatenate them via StringBuilder
     * @return String with cookies in it
     */
    public String list() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.mCookieManager.getCookieStore().getCookies() != null) {
            for (HttpCookie eachCookie : this.mCookieManager.getCookieStore().getCookies()) {
                // Example: cookies a=1 and b=2 give "a=1\n; b=2\n; ".
                stringBuilder = stringBuilder.append(String.format("%s=%s\n; ", eachCookie.getName(), eachCookie.getValue()));
            }
        }
        return stringBuilder.toString();
    }

}
