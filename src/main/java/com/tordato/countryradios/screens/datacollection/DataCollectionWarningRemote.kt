package com.tordato.countryradios.screens.datacollection

import android.content.Context
import androidx.preference.PreferenceManager

/** The data-collection warning dialog (the old "privacy" popup). */
object DataCollectionWarningRemote {
    private const val KEY_DISPLAYED = "data_collection_warning_displayed"

    fun wasDialogDisplayed(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DISPLAYED, false)
}
