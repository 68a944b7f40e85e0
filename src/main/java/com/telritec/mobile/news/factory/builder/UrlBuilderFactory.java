/*
 * Loads the URL builder strategy by class name through reflection, stores it in a static field and
 * hands the same object out through getInstance until create runs again.
 */
package com.telritec.mobile.news.factory.builder;

import com.telritec.mobile.news.factory.interfaces.IUrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

public class UrlBuilderFactory {

    private static final String TAG = UrlBuilderFactory.class.getSimpleName();
    private static IUrlBuilderFactory sInstance = null;

    public static IUrlBuilderFactory create(String theClass) {
        try {
            // A failed lookup, instantiation or cast leaves the stored instance untouched.
            sInstance = (IUrlBuilderFactory) Class.forName(theClass).newInstance();
        } catch (Exception e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
        return sInstance;
    }

    private UrlBuilderFactory() {}

    public static IUrlBuilderFactory getInstance() {
        return sInstance;
    }

}
