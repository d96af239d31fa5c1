package com.garlano.coreprovider.ads

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.garlano.coreprovider.ads.appharbr.AppHarbrParams
import com.garlano.coreprovider.test.AdMobTestDevices
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.AHSdkDebug
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.google.android.gms.ads.MobileAds

/**
 * Google AdMob SDK initializer
 */
internal object DefaultAdsSdkInitializer : AdsSdkInitializer {
    /**
     * Created and started on first use, then kept for the life of the process and never quit.
     */
    private val appHarbrThread by lazy {
        HandlerThread("CoreAds - AppHarbr Thread")
            .apply(HandlerThread::start)
    }

    /**
     * Initialize all required SDKs
     */
    override fun initSdks(applicationContext: Context) {
        // Init ad configuration
        MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTestDeviceIds(AdMobTestDevices.getTestDevices(applicationContext))
            .build()
            .let(MobileAds::setRequestConfiguration)

        // Init GMS Ads
        MobileAds.initialize(applicationContext)

        // Mute the ads
        MobileAds.setAppVolume(0f)
        // Volume and mute are both set on MobileAds, so ads play silently.
        MobileAds.setAppMuted(true)
    }

    /**
     * Initialize AppHarbr SDK. The initialization is posted to a dedicated background thread.
     * Does nothing when the API key is empty.
     *
     * @param application Application instance on which this method is invoked
     * @param apiKey The AppHarbr API Key
     * @param appHarbrParams The parameters that we want to configure for AppHarbr
     */
    override fun initAppHarbr(
        application: Application,
        apiKey: String,
        appHarbrParams: AppHarbrParams,
    ) {
        // An empty key skips AppHarbr entirely; no thread is started and nothing is posted.
        if (apiKey.isEmpty()) return

        // Initialization runs off the calling thread, so this returns before AppHarbr is ready.
        Handler(appHarbrThread.looper).post {
            privateInitAppHarbr(
                application = application,
                apiKey = apiKey,
                params = appHarbrParams
            )
        }
    }

    /**
     * blockAll is applied only when logs are enabled; with logs off it is ignored.
     */
    private fun getDebugMode(
        logsEnabled: Boolean,
        blockAll: Boolean = false,
    ): AHSdkDebug =
        if (!logsEnabled) {
            AHSdkDebug(false)
        } else {
            AHSdkDebug(true)
                .withBlockAll(blockAll)
        }

    private fun privateInitAppHarbr(
        application: Application,
        apiKey: String,
        params: AppHarbrParams,
    ) {
        // Debug logging is always off here, so the blockAll option has no effect.
        val sdkConfiguration =
            AHSdkConfiguration.Builder(apiKey)
                .withDebugConfig(getDebugMode(logsEnabled = false))
                .withMuteAd(params.muteSound)
                .build()

        AppHarbr.initialize(
            application,
            sdkConfiguration,
            object : OnAppHarbrInitializationCompleteListener {
                // Both outcomes are ignored, so a failed initialization goes unreported to
                // callers.
                override fun onSuccess() {
                }

                override fun onFailure(reason: InitializationFailureReason) {
                }
            },
        )
    }

    override fun changeConsent(tcString: String) {
        // Consent changes are not forwarded to the ad SDKs
    }
}
