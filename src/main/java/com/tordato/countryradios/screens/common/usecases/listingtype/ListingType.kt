package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.R

/** How the lists show their stations and podcasts. */
enum class ListingType { LIST, GRID }

/** The saved listing type; grid until the user picks one. */
object GetListingTypeUseCase {
    /**
     * The default true means grid until the user picks a form.
     */
    operator fun invoke(application: Application): ListingType =
        if (PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_best_list_is_grid, true)) ListingType.GRID
        else ListingType.LIST
}

/** Saves the user's choice, tells analytics and every open list (`LIST_PRESENTATION_TYPE_CHANGED`). */
class ChangeListingTypeUseCase(private val application: Application, private val analyticsManager: AnalyticsManager2) {
    operator fun invoke(isGrid: Boolean) {
        // Saved before the broadcast, so receivers re-reading the setting see the new form.
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_best_list_is_grid, isGrid)
        if (isGrid) analyticsManager.clickedListingGrid() else analyticsManager.clickedListingList()
        analyticsManager.setCurrentListingType(isGrid)
        // Open lists re-read the form on this broadcast.
        EventsHelper.sendEvent(application, LIST_PRESENTATION_TYPE_CHANGED)
    }

    companion object {
        /**
         * Receivers register this exact action; a different string would reach none.
         */
        const val LIST_PRESENTATION_TYPE_CHANGED = "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
    }
}
