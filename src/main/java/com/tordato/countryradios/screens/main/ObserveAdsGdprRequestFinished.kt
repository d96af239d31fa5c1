package com.tordato.countryradios.screens.main

import androidx.lifecycle.withResumed
import com.garlano.coreprovider.consent.AdsConsent
import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the tops menu outside the consent region. Inside it, shows the consent popup
 * when the form must be shown or when the consent should be requested again.
 */
suspend fun handleAdsGdprRequestFinished(
    isInsideConsentRegion: Boolean,
    mainActivity: MainActivity,
    canShowCmpScreen: Boolean,
    adsConsent: AdsConsent,
    timeNow: Long,
    popupConfiguration: CmpPopupConfiguration,
) {
    // Outside the consent region only the tops menu is shown, and it waits until the activity is
    // resumed.
    if (!isInsideConsentRegion) {
        // Show the tops menu when outside the consent region
        mainActivity.lifecycle.withResumed {
            mainActivity.showTopsMenuDialog()
        }
    } else if (canShowCmpScreen) {
        // Show the popup
        mainActivity.showConsentPopup()
        // Wait for the ads popup flow finished
        mainActivity.observeCmpDialogFinished(adsConsent)
    } else {
        // The consent store is read on the IO dispatcher, off the main thread.
        val requestAgain = withContext(Dispatchers.IO) {
            shouldRequestAgain(
                isAdsConsentedStatus = adsConsent::gdprUserConsentedToTcfPersonalizedAds,
                timeAgo = { adsConsent.getTimestampFromLastConsent() },
                timeNow = timeNow,
                popupConfiguration = popupConfiguration,
            )
        }
        // A null result means no consent value is stored, and then the popup is not shown again.
        if (requestAgain == true) {
            // Request again the consent popup
            mainActivity.showConsentPopup()
        }
    }
}
