package com.tordato.countryradios.screens.main

import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.common.tooltips.TooltipNavigation

/**
 * Whether a tooltip appears is left to the remote UI configuration.
 */
suspend fun initBottomMenuCoroutine(mainActivity: MainActivity) {
    // Get if the session tooltip should be shown or not
    TooltipNavigation.verifySessionTooltip(mainActivity, CountryRadiosApplication.instance.uiRemoteConfig)
}
