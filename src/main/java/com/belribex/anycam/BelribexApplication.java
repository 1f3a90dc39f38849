package com.belribex.anycam;

import android.app.Application;

public class BelribexApplication extends Application {

    public static BelribexApplication instance;

    /**
     * True while an update APK download is under way.
     */
    public boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until the application is created; ApiService checks for that.
        instance = this;
    }
}
