package com.garlano.ituner;

import android.app.Application;

import com.garlano.coreprovider.analytics.FirebaseAnalyticsService;
import com.garlano.coreprovider.billing.BillingModule;
import com.garlano.gamesapi.repository.GamesRepository2;
import com.garlano.ituner.analytics2.AnalyticsManager2;
import com.garlano.ituner.analytics2.AnalyticsManager2Impl;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.usagetracker.AppUsageSessionCallbacks;
import com.garlano.ituner.usagetracker.AppUsageTrackerModule;
import com.garlano.ituner.usagetracker.AppUsageTrackerModuleImpl;
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.google.firebase.FirebaseApp;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;

import timber.log.Timber;

/**
 * The application root of the itunerlib apps: the app's own Application extends it. Callers reach
 * it as {@code MyApplication.instance} or {@code MyApplication.getInstance()}.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    private DaoSession daoSession;

    /** The station catalog's database, opened on first use. */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "catalog.db").getWritableDb()).newSession();
        }
        return daoSession;
    }

    private AnalyticsManager2 analyticsManager;
    private AppUsageTrackerModule appUsageTrackerModule;
    private GamesRepository2 gamesRepository;
    private BillingModule billingModule;

    public AnalyticsManager2 getAnalyticsManager() {
        return analyticsManager;
    }

    public AppUsageTrackerModule getAppUsageTrackerModule() {
        return appUsageTrackerModule;
    }

    public GamesRepository2 getGamesRepository() {
        return gamesRepository;
    }

    public BillingModule getBillingModule() {
        return billingModule;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Errors that Rx can no longer deliver, such as a song lookup interrupted when its station
        // stops, are logged: RxJava's default would end the app.
        RxJavaPlugins.setErrorHandler(error -> Timber.w(error, "Undeliverable Rx error"));
        FirebaseApp.initializeApp(this);
        analyticsManager = new AnalyticsManager2Impl(Collections.singletonList(new FirebaseAnalyticsService(this)));
        appUsageTrackerModule = new AppUsageTrackerModuleImpl(this);
        gamesRepository = new GamesRepository2(this);
        // Sessions start and stop as the app's activities come and go.
        registerActivityLifecycleCallbacks(new AppUsageSessionCallbacks(appUsageTrackerModule));
        // The pro state follows the verified purchases that the billing module reports.
        billingModule = BillingModule.getComponent(this, Collections.singletonList("pro_upgrade"),
                getString(R.string.billing_public_key));
        billingModule.addPurchaseListener((price, restored) -> AppSettingsManager.setPaid(true));
        billingModule.connect(AppSettingsManager::setPaid);
    }
}
