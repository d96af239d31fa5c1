/*
 * Shows remote-configured tooltips keyed by session number. canShowTooltip and showSessionTooltip
 * share one preference name per tooltip, which decides whether it has already been shown.
 * showSessionTooltip passes each kind of tooltip to the matching method of MainActivity.
 */
package com.tordato.countryradios.screens.common.tooltips

import com.garlano.ituner.MyApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.main.MainActivity
import kotlinx.coroutines.coroutineScope

/** The remote-configured tooltips, one per session number, each shown once. */
object TooltipNavigation {
    /**
     * Returns only when all the work started inside coroutineScope has finished.
     */
    suspend fun verifySessionTooltip(activity: MainActivity, uiRemoteConfig: CountryRadiosUIRemoteConfig) =
        coroutineScope { verifySessionTooltipCoroutine(uiRemoteConfig, activity) }

    /**
     * The session count kept by the app usage tracker.
     */
    fun getCurrentSession(): Int = MyApplication.getInstance().appUsageTrackerModule.sessionsCount

    fun canShowTooltip(activity: MainActivity, tooltip: TooltipData): Boolean =
        TooltipUtils.shouldShowTooltip(activity, preferenceName(tooltip))

    /** The balloon's preference name, which keeps it from showing twice. */
    fun preferenceName(tooltip: TooltipData) = "session_tooltip_${tooltip.showOnSessionNumber}"
}

fun showSessionTooltip(activity: MainActivity, tooltip: TooltipData) {
    val name = TooltipNavigation.preferenceName(tooltip)
    // Only the home-tab case passes the tooltip itself, because it carries the tab key, name and
    // position.
    when (tooltip) {
        is TooltipData.HighlightHomeTab -> activity.showTooltipHomeTab(tooltip.message, tooltip, name)
        is TooltipData.HighlightPodcasts -> activity.showTooltipPodcasts(tooltip.message, name)
        is TooltipData.HighlightFavorites -> activity.showTooltipFavorites(tooltip.message, name)
        is TooltipData.HighlightPreferences -> activity.showTooltipPreferences(tooltip.message, name)
    }
}
