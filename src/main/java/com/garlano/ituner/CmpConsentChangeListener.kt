/*
 * Passes consent changes from the consent platform on to the ad manager. After a consent-platform
 * change, it also hands the new consent string to the ads SDK initializer. The popup-shown
 * callback does nothing.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.DefaultAdsSdkInitializer
import com.garlano.coreprovider.consent.listeners.AdsConsentListener
import com.garlano.coreprovider.consent.model.CmpConsentResult
import com.garlano.ituner.ad.AdManager

class CmpConsentChangeListener : AdsConsentListener {
    override fun onCmpPopupDisplayed(shown: Boolean) {
    }

    override fun onCmpConsentChanged(consented: Boolean, cmpConsentResult: CmpConsentResult) {
        AdManager.onCmpConsentChanged()
        DefaultAdsSdkInitializer.changeConsent(cmpConsentResult.tcString)
    }

    override fun onConsentChangedOutsideGdpr(consented: Boolean) = AdManager.onConsentChangedOutsideGdpr(consented)
}
