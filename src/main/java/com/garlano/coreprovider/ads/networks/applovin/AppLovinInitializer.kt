/*
 * Adjusts AppLovin settings for ads served through Google mediation. muteAudio attaches one mute
 * extras bundle to a request builder under both the AppLovin adapter class and the AppLovin
 * mediation adapter class. The two consent methods each pass a single yes/no consent flag to
 * AppLovin privacy settings.
 */
package com.garlano.coreprovider.ads.networks.applovin

import android.content.Context
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.applovin.mediation.AppLovinExtras
import com.applovin.mediation.ApplovinAdapter
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.google.android.gms.ads.AdRequest

object AppLovinInitializer {

    private const val GOOGLE_AC_PROVIDER_ID = "1301" //Google ATP Provider ID
    private const val SDK_KEY = "YOUR_APPLOVIN_SDK_KEY"

    fun init(context: Context) {
    }

    @JvmStatic
    fun muteAudio(adRequest: AdRequest.Builder) {
        val muteExtras = AppLovinExtras.Builder().setMuteAudio(true).build()
        adRequest.addNetworkExtrasBundle(ApplovinAdapter::class.java, muteExtras)
        adRequest.addNetworkExtrasBundle(AppLovinMediationAdapter::class.java, muteExtras)
    }

    fun changeConsent(
        context: Context,
        additionalConsent: TcfGoogleAdditionalConsent
    ) {
        // AppLovin's single consent flag is taken from whether the user consented to provider
        // GOOGLE_AC_PROVIDER_ID in the additional consent data.
        AppLovinPrivacySettings.setHasUserConsent(
            additionalConsent.hasUserConsented(GOOGLE_AC_PROVIDER_ID),
            context
        )
    }

    fun updateLegacyConsent(
        context: Context,
        isConsentGiven: Boolean
    ) {
        AppLovinPrivacySettings.setHasUserConsent(isConsentGiven, context)
    }
}
