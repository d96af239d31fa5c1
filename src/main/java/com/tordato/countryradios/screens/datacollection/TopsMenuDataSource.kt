package com.tordato.countryradios.screens.datacollection

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager

/** The user's answer to the tops menu (data collection) consent, kept in the app's preferences. */
class TopsMenuDataSource(private val context: Context) {
    /**
     * Both values are written in one edit, so they change together.
     */
    fun changeConsent(answered: Boolean, shareInfo: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putBoolean("tops_menu_consent_answered", answered)
            putBoolean("tops_menu_consent_share_info", shareInfo)
        }
}
