package com.garlano.coreprovider.preferences

import android.app.Application
import androidx.preference.PreferenceManager

/** The answer of users outside the GDPR region to "personalised ads?", asked before the CMP. */
class LegacyAdPreferencesUseCase(private val application: Application) {
    /**
     * Holds the application and looks up the preferences on each access.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(application)

    fun setLegacyConsentedPersonalizedAds(consented: Boolean) {
        preferences.edit().putBoolean(KEY, consented).apply()
    }

    /**
     * False until an answer is stored, so no answer reads as a refusal.
     */
    fun legacyHasConsentedPersonalizedAds(): Boolean = preferences.getBoolean(KEY, false)

    private companion object {
        const val KEY = "legacy_consented_personalized_ads"
    }
}
