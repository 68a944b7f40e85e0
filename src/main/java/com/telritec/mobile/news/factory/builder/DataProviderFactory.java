/*
 * Creates the data provider strategy by reflection from a class name and stores it in one static
 * field, which later create calls overwrite and getInstance reads.
 */
package com.telritec.mobile.news.factory.builder;

import com.telritec.mobile.news.factory.interfaces.IDataProviderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

public class DataProviderFactory {

    private static final String TAG = DataProviderFactory.class.getSimpleName();
    private static IDataProviderFactory sInstance = null;

    public static IDataProviderFactory create(String theClass) {
        try {
            // On any exception the field is left as it was, so create may return a previous
            // provider.
            sInstance = (IDataProviderFactory) Class.forName(theClass).newInstance();
        } catch (Exception e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
        return sInstance;
    }

    private DataProviderFactory() {}

    public static IDataProviderFactory getInstance() {
        return sInstance;
    }

}
