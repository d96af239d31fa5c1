package com.tordato.countryradios.screens.main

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
