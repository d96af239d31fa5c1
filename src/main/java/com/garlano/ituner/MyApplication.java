/*
 * Builds the app-wide services once in onCreate and hands them out through getters, and the static
 * instance set at the start of onCreate is how other code reaches them. The order matters:
 * Firebase starts before the analytics and remote-config users, and the consent object and its
 * listener exist before the ad SDKs and AdManager start. The catalog's DAO session is the one
 * service opened lazily, on the first getDaoSession call from any thread.
 */
package com.garlano.ituner;

import android.app.Application;
import android.app.UiModeManager;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import com.garlano.coreprovider.ads.DefaultAdsSdkInitializer;
import com.garlano.coreprovider.ads.appharbr.AppHarbrParams;
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer;
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer;
import com.garlano.coreprovider.ads.networks.digitalturbine.DtExchangeInitializer;
import com.garlano.coreprovider.ads.networks.hybid.HyBidInitializer;
import com.garlano.coreprovider.analytics.FirebaseAnalyticsService;
import com.garlano.coreprovider.billing.BillingModule;
import com.garlano.coreprovider.consent.AdsConsent;
import com.garlano.coreprovider.consent.CmpAdsConsent;
import com.garlano.coreprovider.preferences.AdPreferencesUseCase;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.ad.stats.CountInterstitialsAdsRatio;
import com.garlano.gamesapi.repository.GamesRepository2;
import com.garlano.ituner.analytics2.AnalyticsManager2;
import com.garlano.ituner.analytics2.AnalyticsManager2Impl;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository;
import com.garlano.ituner.usagetracker.AppUsageSessionCallbacks;
import com.garlano.ituner.usagetracker.AppUsageTrackerModule;
import com.garlano.ituner.usagetracker.AppUsageTrackerModuleImpl;
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;

import timber.log.Timber;

/**
 * The application root of the itunerlib apps: the app's own Application extends it. Callers reach
 * it as {@code MyApplication.instance} or {@code MyApplication.getInstance()}.
 */
public class MyApplication extends Application {

    /**
     * This is null until onCreate has run, and AdManager's getters read it through getInstance(),
     * so none of them may run before the Application is created.
     */
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    private DaoSession daoSession;

    /** The station catalog's database, opened on first use. */
    public synchronized DaoSession getDaoSession() {
        // The check and the assignment both run under the instance lock, so callers on several
        // threads share one session and one open database. greenDAO's DevOpenHelper drops and
        // recreates every table when the stored schema version differs from the generated one, so
        // catalog rows do not survive a version change.
        if (daoSession == null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "catalog.db").getWritableDb()).newSession();
        }
        return daoSession;
    }

    /**
     * These fields stay null until onCreate assigns them, and their getters return them as they
     * are.
     */
    private AnalyticsManager2 analyticsManager;
    private AppUsageTrackerModule appUsageTrackerModule;
    private GamesRepository2 gamesRepository;
    private BillingModule billingModule;
    private AdsConsent adsConsent;
    /**
     * This one is built with the instance, so unlike the fields above it is there even before
     * onCreate.
     */
    private final HomeTabsRepository homeTabsRepository = new HomeTabsRepository();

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

    public AdsConsent getAdsConsent() {
        return adsConsent;
    }

    public HomeTabsRepository getHomeTabsRepository() {
        return homeTabsRepository;
    }

    /** A device whose smallest width is at least 600dp. */
    public boolean isTablet() {
        // Example: a phone at 411dp is not a tablet, while 600dp and up is.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isAndroidTV() {
        // Only the television mode type counts; any other UI mode, such as a car dock, returns
        // false.
        return ((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** After how many seconds a full-screen ad closes itself (remote config); under 5, never. */
    public long getAutoCloseSeconds() {
        // The remote value is read as a string and parsed as a whole number. A value such as
        // "7.5", or one with spaces, throws NumberFormatException and gives 0.
        try {
            return Long.parseLong(FirebaseRemoteConfig.getInstance().getValue("AUTO_CLOSE_INTERSTITIAL_SECONDS").asString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, so any code in the rest of this method that goes through
        // getInstance(), such as AdManager's getters, finds the application.
        instance = this;
        // Runs on every launch, but only the first launch's time is stored.
        new AdPreferencesUseCase(this).saveFirstLaunchTimestamp(System.currentTimeMillis());
        // Errors that Rx can no longer deliver, such as a song lookup interrupted when its station
        // stops, are logged: RxJava's default would end the app.
        RxJavaPlugins.setErrorHandler(error -> Timber.w(error, "Undeliverable Rx error"));
        // Firebase has to be initialized before the Firebase analytics service below and the
        // remote-config reads use it.
        FirebaseApp.initializeApp(this);
        analyticsManager = new AnalyticsManager2Impl(Collections.singletonList(new FirebaseAnalyticsService(this)));
        appUsageTrackerModule = new AppUsageTrackerModuleImpl(this);
        gamesRepository = new GamesRepository2(this);
        // Sessions start and stop as the app's activities come and go.
        registerActivityLifecycleCallbacks(new AppUsageSessionCallbacks(appUsageTrackerModule));
        // The pro state follows the verified purchases that the billing module reports.
        billingModule = BillingModule.getComponent(this, Collections.singletonList("pro_upgrade"),
                getString(R.string.billing_public_key));
        // Any reported purchase marks the app paid; the price and the restored flag are ignored.
        billingModule.addPurchaseListener((price, restored) -> AppSettingsManager.setPaid(true));
        // connect passes its result straight to AppSettingsManager.setPaid.
        billingModule.connect(AppSettingsManager::setPaid);

        // Ads: the consent, whose changes reach the ad layer, the ad SDKs and the ad monitors.
        adsConsent = new CmpAdsConsent(this);
        // The consent object must exist before AdManager starts, because AdManager reads
        // getAdsConsent() every time it checks whether ads may be requested.
        adsConsent.addConsentListener(new CmpConsentChangeListener());
        initAdsSdks();
        // Registers AdManager's own lifecycle callbacks, which count started screens to detect a
        // return from the background.
        AdManager.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(new AutoCloseInterstitialCallbacks(this));
        // This needs analyticsManager, which is assigned earlier in this method.
        CountInterstitialsAdsRatio.INSTANCE.onApplicationCreated(PreferenceManager.getDefaultSharedPreferences(this), analyticsManager);
    }

    /**
     * The SDKs start one after another on the main thread during onCreate, in the order written,
     * with the adapter set-ups last.
     */
    private void initAdsSdks() {
        DefaultAdsSdkInitializer.INSTANCE.initSdks(this);
        // The key comes from the appharbr_api_key resource, and AppHarbrParams(true) sets
        // muteSound.
        DefaultAdsSdkInitializer.INSTANCE.initAppHarbr(this, getString(R.string.appharbr_api_key), new AppHarbrParams(true));
        AppLovinInitializer.INSTANCE.init(this);
        DtExchangeInitializer.INSTANCE.init();
        MyApplicationAdapterInitKt.initPubmaticAdapter(this);
        MyApplicationAdapterInitKt.initMintegralAdapter(this);
        MyApplicationAdapterInitKt.initVungleAdapter(this);
        MyApplicationAdapterInitKt.initHyBidAdapter(this);
        MyApplicationAdapterInitKt.initIronSourceAdapter(this);
        MyApplicationAdapterInitKt.initCriteoAdapter(this);
        MyApplicationAdapterInitKt.initAmazonApsAdapter(this);
        MyApplicationAdapterInitKt.initUnityAdsAdapter(this);
    }

    void initHyBid() {
        // The app token is read from string resources on each call.
        HyBidInitializer.INSTANCE.init(this, getString(R.string.hybid_app_token));
    }

    void initAmazonAps() {
        // The app key and the three slot ids come from string resources, in the order that init
        // takes them.
        AmazonAdsInitializer.INSTANCE.init(this, getString(R.string.amazon_app_key), getString(R.string.amazon_banner_premium_slot_id),
                getString(R.string.amazon_banner_slot_id), getString(R.string.amazon_interstitial_slot_id));
    }

    // These networks' adapters need no set-up of their own: their SDKs are not part of this build.
    void initPubmatic() {}
    void initMintegral() {}
    void initVungle() {}
    void initIronSource() {}
    void initCriteo() {}
    void initUnityAds() {}
}
