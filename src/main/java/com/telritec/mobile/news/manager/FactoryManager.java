package com.telritec.mobile.news.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telritec.mobile.news.factory.builder.AbstractStoreFactory;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.factory.builder.DataProviderFactory;
import com.telritec.mobile.news.factory.builder.RegistrationFactory;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.factory.impl.abstractstore.V2AbstractStoreFactoryImpl;
import com.telritec.mobile.news.factory.impl.accessmanager.VoidAccessManagerImpl;
import com.telritec.mobile.news.factory.impl.dataprovider.DPIDataProviderImpl;
import com.telritec.mobile.news.factory.impl.registration.DefaultRegistrationFactoryImpl;
import com.telritec.mobile.news.factory.impl.urlbuilder.DefaultUrlBuilderImpl;
import com.telritec.mobile.news.factory.interfaces.IAbstractStoreFactory;
import com.telritec.mobile.news.factory.interfaces.IAccessManagerFactory;
import com.telritec.mobile.news.factory.interfaces.IDataProviderFactory;
import com.telritec.mobile.news.factory.interfaces.IRegistrationFactory;
import com.telritec.mobile.news.factory.interfaces.IUrlBuilderFactory;

/**************************************************************************************************
 * FactoryManager
 *
 * Helper to manage the factories used by the application.
 **************************************************************************************************/
public class FactoryManager {
    
    /**************************************************
     * PRIVATE STATIC VARIABLES
     **************************************************/

    private static IDataProviderFactory sIDataProviderFactory;

    /**
     * Each field holds whatever the matching factory returns after create(). These fields are only
     * assigned here.
     */
    private static IUrlBuilderFactory sIUrlBuilderFactory;

    private static IAccessManagerFactory sIAccessManagerFactory;

    private static IAbstractStoreFactory sIAbstractStoreFactory;

    private static IRegistrationFactory sIRegistrationFactory;


    /**************************************************
     * STATIC METHODS
     **************************************************/

    // region Initializers


    /**
     * Init method to call during the initialization of the application.
     *
     * @param context The application context
     */
    public static void init(@NonNull final Context context) {
        // DataProviderFactory
        setDataProviderFactory(DPIDataProviderImpl.class);

        // UrlBuilderFactory
        setUrlBuilderFactory(context, DefaultUrlBuilderImpl.class);

        // AccessManagerFactory
        setAccessManagerFactory(VoidAccessManagerImpl.class);

        // AbstractStoreFactory
        setAbstractStoreFactory(V2AbstractStoreFactoryImpl.class);

        // RegistrationFactory
        setRegistrationFactory(DefaultRegistrationFactoryImpl.class);
    }

    // endregion Initializers


    // region API settings

    /**
     * Allows to customize the data provider to use a custom IDataProviderFactory implementation.
     *
     * @param dataProviderFactoryClass the data provider factory, must not be null
     */
    public static void setDataProviderFactory(@NonNull Class dataProviderFactoryClass) {
        // Implementations are passed by class name, so the class must be resolvable by its fully
        // qualified name. A null class throws a NullPointerException at getName().
        DataProviderFactory.create(dataProviderFactoryClass.getName());
        sIDataProviderFactory = DataProviderFactory.getInstance();
    }

    /**
     * Allows to customize the url builder algorithm to use a custom IUrlBuilderFactory implementation.
     *
     * @param context the context used to initialize the URL builder
     * @param urlBuilderFactoryClass the URL builder factory, must not be null
     */
    public static void setUrlBuilderFactory(@NonNull Context context, @NonNull Class urlBuilderFactoryClass) {
        // Calling this again swaps the implementation and runs init(context) on the new instance.
        UrlBuilderFactory.create(urlBuilderFactoryClass.getName());
        sIUrlBuilderFactory = UrlBuilderFactory.getInstance();
        // Unlike the other factories, the URL builder needs a context before use. This is why
        // init() takes one and passes it here.
        sIUrlBuilderFactory.init(context);
    }

    /**
     * Allows to customize the token access to use a custom IAccessManagerFactory implementation.
     *
     * @param accessManagerFactoryClass the access manager factory, must not be null
     */
    public static void setAccessManagerFactory(@NonNull Class accessManagerFactoryClass) {
        // The raw Class parameter gives no compile-time check that the class implements
        // IAccessManagerFactory.
        AccessManagerFactory.create(accessManagerFactoryClass.getName());
        sIAccessManagerFactory = AccessManagerFactory.getInstance();
    }

    /**
     * Allows to customize the abstract store to use a custom IAbstractStoreFactory implementation.
     *
     * @param abstractStoreFactoryClass the abstract store factory, must not be null
     */
    public static void setAbstractStoreFactory(@NonNull Class abstractStoreFactoryClass) {
        // Replacing the store factory later affects only code that fetches the instance after this
        // call.
        AbstractStoreFactory.create(abstractStoreFactoryClass.getName());
        sIAbstractStoreFactory = AbstractStoreFactory.getInstance();
    }

    /**
     * Allows to customize the registration to use a custom IRegistrationFactory implementation.
     *
     * @param registrationFactoryClass the registration factory, must not be null
     */
    public static void setRegistrationFactory(@NonNull Class registrationFactoryClass) {
        // Registration is set last in init(), after the data provider, URL builder, access manager
        // and store factories.
        RegistrationFactory.create(registrationFactoryClass.getName());
        sIRegistrationFactory = RegistrationFactory.getInstance();
    }

    // endregion API settings


}
