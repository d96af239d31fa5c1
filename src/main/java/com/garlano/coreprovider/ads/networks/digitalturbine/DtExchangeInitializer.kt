/*
 * Wraps global InneractiveAdManager calls: init mutes video, destroy releases the manager, and the
 * consent methods set or clear GDPR data.
 */
package com.garlano.coreprovider.ads.networks.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

object DtExchangeInitializer {

    fun init() {
        InneractiveAdManager.setMuteVideo(true)
    }

    fun destroy() {
        InneractiveAdManager.destroy()
    }

    fun updateGdprConsent(isConsentGiven: Boolean, tcString: String) {
        // Granted consent also stores the TC string. A refusal clears all stored GDPR data instead
        // of setting the flag to false.
        if(isConsentGiven) {
            InneractiveAdManager.setGdprConsent(true)
            InneractiveAdManager.setGdprConsentString(tcString)
        } else {
            InneractiveAdManager.clearGdprConsentData()
        }
    }

    fun updateLegacyConsent(isConsentGiven: Boolean) {
        InneractiveAdManager.setGdprConsent(isConsentGiven)
    }
}
