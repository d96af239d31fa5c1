package com.tordato.countryradios.screens.main

import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.listeners.AdsConsentListener
import com.garlano.coreprovider.consent.model.CmpConsentResult
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningRemote

/**
 * Records consent for the tops menu, and when the request came from the GDPR flow also disables
 * the consent dialog first.
 */
private fun changeTopsMenuConsent(
    fromGdpr: Boolean,
    mainActivity: MainActivity,
) {
    if (fromGdpr) {
        // Disable the popup
        DataCollectionWarningRemote.disableConsentDialog(mainActivity.application)
    }

    // Change the consent data
    CountryRadiosApplication.instance.topsMenuDataSource.changeConsent(true, true)
}

/** Stores the user's answer to the tops menu (data collection) consent. */
fun persistTopsMenuConsent(shareInfo: Boolean) {
    CountryRadiosApplication.instance.topsMenuDataSource.changeConsent(true, shareInfo)
}

/**
 * Once the consent popup is answered, the data-collection dialog is no longer needed and the tops
 * menu consent is recorded.
 */
fun cmpDialogFinishedListener(adsConsent: AdsConsent, mainActivity: MainActivity): AdsConsentListener =
    object : AdsConsentListener {
        override fun onConsentChangedOutsideGdpr(consented: Boolean) = finished()

        override fun onCmpConsentChanged(consented: Boolean, result: CmpConsentResult) = finished()

        private fun finished() {
            adsConsent.removeConsentListener(this)
            changeTopsMenuConsent(true, mainActivity)
        }
    }
