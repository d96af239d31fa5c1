/*
 * Starts the HyBid SDK only when a non-blank app token is given, with video muted and location
 * updates off. Both consent methods depend on that same token check.
 */
package com.garlano.coreprovider.ads.networks.hybid

import android.app.Application
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState

object HyBidInitializer {

    private lateinit var appToken: String

    /**
     * init must run first, because this getter reads the lateinit appToken, which throws if it has
     * not been set.
     */
    private val isConfigured: Boolean
        get() = appToken.isNotBlank()

    fun init(application: Application, appToken: String) {
        HyBidInitializer.appToken = appToken

        //Configure the HyBid SDK.
        if (isConfigured) {
            HyBid.initialize(appToken, application)
            HyBid.setLocationUpdatesEnabled(false)
            HyBid.setVideoAudioStatus(AudioState.MUTED)
        }
    }

    fun updateGdprConsent(isConsentGiven: Boolean, tcString: String) {
        // Only a refusal acts here, removing any stored IAB GDPR consent string; granted consent
        // changes nothing.
        if(isConfigured && !isConsentGiven) {
            HyBid.getUserDataManager().removeIABGDPRConsentString()
        }
    }

    fun updateLegacyConsent(isConsentGiven: Boolean) {
        if(isConfigured) {
            val userDataManager = HyBid.getUserDataManager()
            if(isConsentGiven)
                userDataManager.grantConsent()
            else
                userDataManager.denyConsent()
        }
    }
}
