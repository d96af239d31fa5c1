package com.tordato.countryradios.screens.datacollection

import android.content.Context
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

/** The data-collection warning dialog (the old "privacy" popup). */
object DataCollectionWarningRemote {
    private const val KEY_DISPLAYED = "data_collection_warning_displayed"

    fun wasDialogDisplayed(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DISPLAYED, false)

    /** Shows the dialog once: after it has been shown, or disabled, nothing happens. */
    fun showDynamicDialog(activity: FragmentActivity) {
        if (wasDialogDisplayed(activity)) return
        // The flag is set before showing, so the dialog counts as displayed even if the user never
        // answers.
        disableConsentDialog(activity)
        DataCollectionWarningDialog().show(activity.supportFragmentManager, "DATA_COLLECTION_WARNING")
    }

    /**
     * Sets the same flag as showing, so calling it first keeps the dialog from ever appearing; the
     * write is applied asynchronously.
     */
    fun disableConsentDialog(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).edit { putBoolean(KEY_DISPLAYED, true) }
}
