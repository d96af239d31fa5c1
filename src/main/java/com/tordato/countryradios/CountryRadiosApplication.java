/*
 * Application start-up. It sets the static instance before the parent's onCreate, then sets up
 * Firebase Remote Config, the Facebook SDK and the other services needed at start. The remote
 * config loads its defaults first and the UI config wraps it; after each successful
 * fetch-and-activate, the UI config refreshes and the analytics manager is told. The getters hand
 * out objects built here, and uiRemoteConfig and facebookGoalEvents stay null until onCreate has
 * run.
 */
package com.tordato.countryradios;

import com.facebook.FacebookSdk;
import com.garlano.ituner.MyApplication;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tordato.countryradios.analytics.facebook.FacebookGoalEvents;
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig;
import com.tordato.countryradios.screens.datacollection.TopsMenuDataSource;
import com.tordato.countryradios.usecases.OpenSignalUseCases;
import com.tordato.cyvonex.CyvoNexWrapper;

import kotlin.Unit;
import timber.log.Timber;

/** The Application that the manifest names. */
public class CountryRadiosApplication extends MyApplication {

    /**
     * Null until onCreate assigns it.
     */
    public static CountryRadiosApplication instance;

    public static CountryRadiosApplication getInstance() {
        return instance;
    }

    private CountryRadiosUIRemoteConfig uiRemoteConfig;
    private FacebookGoalEvents facebookGoalEvents;
    /**
     * This is built by the field initializer, before onCreate, so its constructor receives an
     * application whose onCreate has not run yet.
     */
    private final TopsMenuDataSource topsMenuDataSource = new TopsMenuDataSource(this);

    public TopsMenuDataSource getTopsMenuDataSource() {
        return topsMenuDataSource;
    }

    public CountryRadiosUIRemoteConfig getUiRemoteConfig() {
        return uiRemoteConfig;
    }

    public FacebookGoalEvents getFacebookGoalEvents() {
        return facebookGoalEvents;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already returns this app while the parent's
        // start-up runs.
        instance = this;
        super.onCreate();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        uiRemoteConfig = new CountryRadiosUIRemoteConfig(this, getAnalyticsManager());
        // The listener runs only on success, so after a failed fetch neither the UI config nor
        // analytics is updated.
        remoteConfig.fetchAndActivate().addOnSuccessListener(activated -> {
            uiRemoteConfig.updateRemoteState();
            getAnalyticsManager().fetchedRemoteConfigParams();
        });

        facebookGoalEvents = new FacebookGoalEvents(this, getString(R.string.facebook_app_id), getString(R.string.facebook_client_token));
        // When hasFacebookIds is false, the Facebook SDK is left uninitialised and the app is not
        // activated.
        if (facebookGoalEvents.hasFacebookIds()) {
            FacebookSdk.setApplicationId(facebookGoalEvents.getFacebookAppID());
            FacebookSdk.setClientToken(facebookGoalEvents.getClientToken());
            FacebookSdk.sdkInitialize(this);
            facebookGoalEvents.activateApp(this);
        }
        OpenSignalUseCases.INSTANCE.onCreateApplication(this);

        // Location collection starts once a location permission is granted.
        CyvoNexWrapper.INSTANCE.start(this, getString(R.string.cyvonex_app_id), error -> {
            // Start errors are only logged, and the rest of start-up goes on.
            Timber.e(error);
            return Unit.INSTANCE;
        });
    }
}
