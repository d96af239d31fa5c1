package com.tordato.countryradios.screens.main

import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration

/**
 * Checks if the consent popup should be requested again.
 *
 * @param timeNow is the absolute difference, measured in milliseconds, between the current time and
 * midnight, January 1, 1970 UTC.
 * @param popupConfiguration holds the minutes that must pass before showing the popup again
 *
 * @return null if there is no consent value stored. Otherwise true when the ads weren't consented
 * and enough minutes have passed since the last consent, false in any other case.
 */
internal fun shouldRequestAgain(
    isAdsConsentedStatus: () -> Boolean?,
    timeAgo: () -> Long,
    timeNow: Long,
    popupConfiguration: CmpPopupConfiguration,
): Boolean? {
    // Check the consent state
    val adsAreConsented = isAdsConsentedStatus() ?: return null

    // Calculate the minutes elapsed
    val minutesElapsed = (timeNow - timeAgo()) / 60000

    // If the ads aren't consented and there is enough delay to show again the popup
    return !adsAreConsented && minutesElapsed >= popupConfiguration.timeSinceLastPopupMinutes
}
