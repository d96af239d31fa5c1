/*
 * Finds the tooltip configured for the current session number and, if TooltipNavigation allows it,
 * shows it on the main dispatcher.
 */
package com.tordato.countryradios.screens.common.tooltips

import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.screens.main.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.verifySessionTooltipCoroutine(uiConfigs: CountryRadiosUIRemoteConfig, activity: MainActivity) {
    val sessionNumber = TooltipNavigation.getCurrentSession()
    // Only the first matching entry is used. For session 3, a second entry with
    // showOnSessionNumber 3 is ignored.
    val tooltipData = uiConfigs.getTooltips().firstOrNull { it.showOnSessionNumber == sessionNumber }
    if (tooltipData != null) {
        if (TooltipNavigation.canShowTooltip(activity, tooltipData)) {
            // The lookup and checks run on the caller's dispatcher; only the showing itself moves
            // to Main.
            this@verifySessionTooltipCoroutine.launch(Dispatchers.Main) {
                showSessionTooltip(activity, tooltipData)
            }
        }
    }
}
