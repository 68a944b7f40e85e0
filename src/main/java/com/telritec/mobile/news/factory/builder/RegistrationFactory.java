/*
 * Reflectively instantiates the registration strategy named by a class name and caches it
 * statically for getInstance; until one create succeeds, both methods return null.
 */
package com.telritec.mobile.news.factory.builder;

import com.telritec.mobile.news.factory.interfaces.IRegistrationFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

public class RegistrationFactory {

    private static final String TAG = RegistrationFactory.class.getSimpleName();
    private static IRegistrationFactory sInstance = null;

    public static IRegistrationFactory create(String theClass) {
        try {
            // Each successful call replaces the shared instance for every caller of getInstance.
            sInstance = (IRegistrationFactory) Class.forName(theClass).newInstance();
        } catch (Exception e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
        return sInstance;
    }

    private RegistrationFactory() {}

    public static IRegistrationFactory getInstance() {
        return sInstance;
    }

}
