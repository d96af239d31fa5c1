package com.tordato.countryradios.common.usecases

import com.tordato.countryradios.CountryRadiosApplication

/** A play the user started: a station's counts as a zapping for the usage tracker and the goal events. */
object ClickedPlayUseCase {
    operator fun invoke(isStation: Boolean) {
        // Only station plays count; other plays leave the zapping counter and the goal check
        // alone.
        if (!isStation) return
        val application = CountryRadiosApplication.getInstance()
        application.appUsageTrackerModule.incrementSmartphoneZappingCounter()
        application.facebookGoalEvents.checkReachedFourZappings()
    }
}
