/*
 * Instantiates the store layout strategy by reflection from a class name and holds it statically;
 * getInstance returns the latest instance created, or null before create runs.
 */
package com.telritec.mobile.news.factory.builder;

import com.telritec.mobile.news.factory.interfaces.IAbstractStoreFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

public class AbstractStoreFactory {

    private static final String TAG = AbstractStoreFactory.class.getSimpleName();
    private static IAbstractStoreFactory sInstance = null;

    public static IAbstractStoreFactory create(String theClass) {
        try {
            // Any failure leaves sInstance unchanged, so create returns the earlier instance or
            // null.
            sInstance = (IAbstractStoreFactory) Class.forName(theClass).newInstance();
        } catch (Exception e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
        return sInstance;
    }

    private AbstractStoreFactory() {}

    public static IAbstractStoreFactory getInstance() {
        return sInstance;
    }

}
