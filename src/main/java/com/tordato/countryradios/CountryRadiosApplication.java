package com.tordato.countryradios;

import com.garlano.ituner.MyApplication;
import com.tordato.cyvonex.CyvoNexWrapper;

import kotlin.Unit;
import timber.log.Timber;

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
        // Location collection starts once a location permission is granted.
        CyvoNexWrapper.INSTANCE.start(this, getString(R.string.cyvonex_app_id), error -> {
            Timber.e(error);
            return Unit.INSTANCE;
        });
    }
}
