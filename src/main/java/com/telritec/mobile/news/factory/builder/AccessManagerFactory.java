/*
 * Instantiates the access policy by reflection from a fully qualified class name and holds it
 * statically, so create must run before getInstance returns non-null.
 */
package com.telritec.mobile.news.factory.builder;

import com.telritec.mobile.news.factory.interfaces.IAccessManagerFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

public class AccessManagerFactory {

    private static final String TAG = AccessManagerFactory.class.getSimpleName();
    private static IAccessManagerFactory sInstance = null;

    public static IAccessManagerFactory create(String theClass) {
        try {
            // Needs a public no-argument constructor; a class of the wrong type fails the cast and
            // is caught like any other exception.
            sInstance = (IAccessManagerFactory) Class.forName(theClass).newInstance();
        } catch (Exception e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
        return sInstance;
    }

    private AccessManagerFactory() {}

    public static IAccessManagerFactory getInstance() {
        return sInstance;
    }

}
