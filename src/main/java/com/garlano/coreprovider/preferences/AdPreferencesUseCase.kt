package com.garlano.coreprovider.preferences

import android.content.Context
import androidx.preference.PreferenceManager

/** When the app was first launched, which the consent popup's timing counts from. */
class AdPreferencesUseCase(context: Context) {
    /**
     * Shares the default SharedPreferences with the consent code, so the key name must stay unique
     * there.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /** -1 until [saveFirstLaunchTimestamp] has run once. */
    fun getFirstLaunchTimestamp(): Long = preferences.getLong(KEY, -1L)

    /** Keeps the first launch's time; later launches change nothing. */
    fun saveFirstLaunchTimestamp(now: Long) {
        // This checks contains rather than -1, so a stored time is never overwritten.
        // MyApplication calls it on every launch.
        if (!preferences.contains(KEY)) preferences.edit().putLong(KEY, now).apply()
    }

    private companion object {
        const val KEY = "ads_first_launch_timestamp"
    }
}
