package com.garlano.ituner;

import android.app.Application;

/**
 * The application root of the itunerlib apps: the app's own Application extends it. Callers reach
 * it as {@code MyApplication.instance} or {@code MyApplication.getInstance()}.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
