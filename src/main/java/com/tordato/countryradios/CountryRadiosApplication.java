package com.tordato.countryradios;

import com.garlano.ituner.MyApplication;

/** The Application that the manifest names. */
public class CountryRadiosApplication extends MyApplication {

    public static CountryRadiosApplication instance;

    public static CountryRadiosApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
