package com.mivorio.dev518376.app526584;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that have no context of their own.
 */
public class MivorioApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs; ShareHelper and UriLauncher read it, so they need the application
        // created.
        appContext = getApplicationContext();
    }
}
