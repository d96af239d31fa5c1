/*
 * Callbacks for consent changes, split between outside-GDPR and CMP cases; reacting to popup
 * display is optional.
 */
package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.model.CmpConsentResult

interface AdsConsentListener {
    fun onConsentChangedOutsideGdpr(consented: Boolean)
    fun onCmpConsentChanged(consented: Boolean, result: CmpConsentResult)
    fun onCmpPopupDisplayed(shown: Boolean) {}
}
