package com.telritec.mobile.news.app;

import android.app.Application;

/**
 * The application: runs AppBinder's start-up steps and binds the VDN title's factories.
 */
public class NewsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppBinder.loadLibraries(this);
        AppBinder.loadManagers(this);
        AppBinder.doUpgrades(this);
        AppBinder.doResets(this);
        AppBinder.bindFactoriesForVDN(this);
    }
}
