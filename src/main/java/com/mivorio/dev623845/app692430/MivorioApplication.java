/*
 * Stores itself in a static field in onCreate, so getInstance returns the application anywhere
 * after startup.
 */
package com.mivorio.dev623845.app692430;

import android.app.Application;

/**
 * The app's Application, named in the manifest. Keeps the instance for code that has no context.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
