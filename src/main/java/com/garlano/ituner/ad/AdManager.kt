package com.garlano.ituner.ad

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.banners.getAdaptiveBannerSize
import com.garlano.coreprovider.ads.natives.remoteconfig.NativeAdsRemoteConfig
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.garlano.coreprovider.ads.networks.digitalturbine.DtExchangeInitializer
import com.garlano.coreprovider.ads.networks.hybid.HyBidInitializer
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.garlano.coreprovider.consent.listeners.PreloadConsentListener
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.stats.CountInterstitialsAdsRatio
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.application.DefaultActivityLifecycleCallbacks
import com.garlano.itunerlib.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.lang.ref.WeakReference
import org.json.JSONObject

/** The app-open ad shows on the splash, and on a return from the background, from these session numbers on. */
data class AppOpenParameters(val showOnSplashAfterSession: Int, val showOnResumeAfterSession: Int)

/**
 * The app's ads: the banner of the screen that has one, the app-open ad and native ads in lists.
 * A paid user gets none; inside the consent region they wait for the answer to the consent form.
 */
object AdManager {
    private const val APP_OPEN_ADS = "APP_OPEN_ADS"
    private const val NATIVE_ADS_ENABLE_ON_SESSION = "NATIVE_ADS_ENABLE_ON_SESSION"

    /**
     * These are read on each use, so they always reach the current application instance.
     */
    private val application get() = MyApplication.getInstance()
    private val sessionsCount get() = application.appUsageTrackerModule.sessionsCount

    /**
     * A weak reference, so a destroyed screen's container is not kept alive by this object.
     */
    private var bannerContainer: WeakReference<ViewGroup>? = null
    private var banner: AdView? = null
    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAppOpen = false
    private var wentToBackground = false

    /**
     * Paid users, and a consent that does not allow requests, both stop every ad request.
     */
    private val canRequestAds get() = AppSettingsManager.isFree() && application.adsConsent.canRequestAds()

    /** From the session that remote config names on (never with 0). */
    val canShowNativeAds: Boolean
        get() {
            // A missing or non-integer value falls back to NativeAdsRemoteConfig.DEFAULT.
            val config = runCatching {
                NativeAdsRemoteConfig(FirebaseRemoteConfig.getInstance().getValue(NATIVE_ADS_ENABLE_ON_SESSION).asString().toInt())
            }.getOrDefault(NativeAdsRemoteConfig.DEFAULT)
            // With enableOnSession 3, native ads show from session 3 on; 0 or less never shows
            // them.
            return canRequestAds && config.enableOnSession > 0 && sessionsCount >= config.enableOnSession
        }

    /** Called by the Application: notes when the app goes to the background (no screen started), for the app-open ad on return. */
    fun init(application: Application) {
        wentToBackground = false
        application.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            // Counts the started activities across the whole app.
            private var started = 0

            override fun onActivityStarted(activity: Activity) {
                started++
            }

            override fun onActivityStopped(activity: Activity) {
                // Reaching 0 means no screen is started. A screen stopped for a configuration
                // change, such as a rotation, does not count as leaving.
                if (--started == 0 && !activity.isChangingConfigurations) wentToBackground = true
            }
        })
    }

    /** Asks for the consent information, which the banner waits for. */
    fun onCreate(activity: Activity) {
        // Paid users load neither the consent info nor a banner.
        if (AppSettingsManager.isPaid()) return
        val consent = application.adsConsent
        consent.observePreload(object : PreloadConsentListener {
            // The banner is tried whatever the result, because loadBanner checks canRequestAds
            // itself.
            override fun onRequestFinished(success: Boolean, insideConsentRegion: Boolean, needsConsent: Boolean) = loadBanner()
        })
        consent.preloadConsentInfo(activity)
    }

    /** Shows the banner in [bannerContainer], if any; back from the background, the app-open ad first. */
    fun onStart(activity: Activity, bannerContainer: ViewGroup?) {
        if (wentToBackground) {
            // Cleared before showing, so one return from the background shows at most one ad.
            wentToBackground = false
            showAppOpen(activity, true)
        }
        // A null container means this screen has no banner.
        this.bannerContainer = bannerContainer?.let(::WeakReference)
        loadBanner()
    }

    /** Releases the banner once the screen that shows it is no longer started. */
    fun onStop() {
        // A screen's onStop can come after the next screen's onStart. If the container's screen is
        // still started, the banner stays. A context that is not a LifecycleOwner always releases
        // it.
        val screen = bannerContainer?.get()?.context as? LifecycleOwner
        if (screen?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true) return
        banner?.destroy()
        (banner?.parent as? ViewGroup)?.removeView(banner)
        banner = null
        bannerContainer = null
    }

    /**
     * This applies the same check as onStop.
     */
    fun onDestroy() = onStop()

    private fun loadBanner() {
        val container = bannerContainer?.get() ?: return
        // A banner already in this container is not reloaded, so repeated onStart calls request
        // nothing new.
        if (!canRequestAds || banner?.parent == container) return
        // AdView and the adaptive size need an Activity; any other context gives no banner.
        val activity = container.context as? Activity ?: return
        banner?.destroy()
        // The old banner is destroyed and the container emptied before a new one is added.
        container.removeAllViews()
        banner = AdView(activity).apply {
            adUnitId = activity.getString(R.string.admob_banner_id)
            // The size and unit id must be set before loadAd.
            adSize = getAdaptiveBannerSize(activity)
            container.addView(this)
            loadAd(buildAdRequest())
        }
    }

    /** Mutes AppLovin; outside the consent region, flags non-personalised ads for a user who refused them. */
    internal fun buildAdRequest(): AdRequest = AdRequest.Builder().apply {
        AppLovinInitializer.muteAudio(this)
        // "npa" = "1" is the AdMob extra for non-personalised ads. A null flag counts as not
        // flagged.
        if (application.adsConsent.flagNonPersonalizedAds() == true) {
            addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("npa" to "1"))
        }
    }.build()

    fun isAppOpenEnabled(): Boolean = canRequestAds && getAppOpenParameters() != null

    /** Remote config's {"showOnSplashAfterSession": N, "showOnResumeAfterSession": M}; null without it. */
    fun getAppOpenParameters(): AppOpenParameters? = runCatching {
        // For example {"showOnSplashAfterSession": 2, "showOnResumeAfterSession": 5}. A missing
        // key, bad JSON or a missing field gives null, which turns app-open ads off.
        JSONObject(FirebaseRemoteConfig.getInstance().getValue(APP_OPEN_ADS).asString()).run {
            AppOpenParameters(getInt("showOnSplashAfterSession"), getInt("showOnResumeAfterSession"))
        }
    }.getOrNull()

    fun preloadAppOpen() {
        // At most one ad is cached and one load is in flight.
        if (!canRequestAds || appOpenAd != null || isLoadingAppOpen) return
        isLoadingAppOpen = true
        val callback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // The loading flag is cleared in both outcomes; otherwise no later load would
                // start.
                isLoadingAppOpen = false
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoadingAppOpen = false
            }
        }
        AppOpenAd.load(application, application.getString(R.string.admob_app_open_id), buildAdRequest(), callback)
    }

    /**
     * Shows the preloaded app-open ad, true when it shows; on a return from the background
     * ([onResume]) only from the configured session on. Each full-screen ad shown counts as an
     * interstitial.
     */
    fun showAppOpen(activity: Activity, onResume: Boolean): Boolean {
        val parameters = getAppOpenParameters() ?: return false
        // && binds tighter than ||: the session threshold applies only on resume. With a threshold
        // of 5, a return in session 4 shows nothing. showOnSplashAfterSession is not checked here.
        if (!canRequestAds || onResume && sessionsCount < parameters.showOnResumeAfterSession) return false
        val ad = appOpenAd ?: return false
        // Cleared before showing, so each ad shows once.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // Counted the same way as an interstitial.
                CountInterstitialsAdsRatio.onInterstitialShowed(PreferenceManager.getDefaultSharedPreferences(application))
                application.analyticsManager.adsSawInterstitial()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) = application.analyticsManager.adsShowInterstitialFailed()

            // The next app-open ad is preloaded only after this one is dismissed.
            override fun onAdDismissedFullScreenContent() = preloadAppOpen()
        }
        ad.show(activity)
        return true
    }

    /**
     * AdActivity is the Google Mobile Ads SDK's activity for full-screen ads.
     */
    fun isAdActivity(activity: Activity): Boolean = activity is AdActivity

    /** The answer to the consent form: handed to the ad networks and analytics; the banner that waited for it loads. */
    fun onCmpConsentChanged() {
        val consent = application.adsConsent
        // A null answer counts as not personalised.
        val personalized = consent.gdprUserConsentedToTcfPersonalizedAds() == true
        val tcString = consent.getCmpConsentString()
        // AppLovin is told only when there is an Additional Consent string.
        consent.getCmpAdditionalConsent()?.let { AppLovinInitializer.changeConsent(application, it) }
        DtExchangeInitializer.updateGdprConsent(personalized, tcString)
        HyBidInitializer.updateGdprConsent(personalized, tcString)
        AmazonAdsInitializer.updateGdprConsent()
        // TCF purpose 1 is storing or accessing information on a device; purpose 7 is measuring ad
        // performance.
        val purposes = IABTCFUtils.getTcfPurposeConsents(application)
        application.analyticsManager.setUserAnalyticsConsent(
            adStorage = 1 in purposes,
            analyticsStorage = 1 in purposes,
            adPersonalization = personalized,
            adUserData = purposes.containsAll(listOf(1, 7)),
        )
        // A banner that waited for the answer loads now.
        loadBanner()
    }

    /** The answer outside the consent region, whether ads may be personalised: handed to the ad networks and analytics. */
    fun onConsentChangedOutsideGdpr(consented: Boolean) {
        // Outside the region, storage and ad user data are always granted; only personalisation
        // follows the answer.
        AppLovinInitializer.updateLegacyConsent(application, consented)
        DtExchangeInitializer.updateLegacyConsent(consented)
        HyBidInitializer.updateLegacyConsent(consented)
        AmazonAdsInitializer.updateLegacyConsent(consented)
        application.analyticsManager.setUserAnalyticsConsent(
            adStorage = true,
            analyticsStorage = true,
            adPersonalization = consented,
            adUserData = true,
        )
    }
}
