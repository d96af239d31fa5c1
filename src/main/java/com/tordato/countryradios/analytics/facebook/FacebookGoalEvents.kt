/*
 * Sends one-time goal events to the Facebook app events logger and keeps flags in the default
 * SharedPreferences so that each goal, once reported, is skipped on later calls. Every goal check
 * launches on Dispatchers.IO in GlobalScope and returns the Job, so callers can wait for it or
 * ignore it. Each check, and activateApp, does nothing when the app ID or the client token is
 * empty. The logger and the preferences are lazy, so building this object does no Facebook or disk
 * work until the first event.
 */
package com.tordato.countryradios.analytics.facebook

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.facebook.appevents.AppEventsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FacebookGoalEvents(application: Application, val facebookAppID: String, val clientToken: String) {

    val logger: AppEventsLogger by lazy { AppEventsLogger.newLogger(application) }

    val preferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(application) }

    fun activateApp(application: Application) {
        if (!hasFacebookIds())
            return
        // Activation runs off the calling thread, and no Job is returned, so callers cannot wait
        // for it.
        GlobalScope.launch(Dispatchers.IO) {
            AppEventsLogger.activateApp(application)
        }
    }

    fun checkReachedFourZappings(): Job = GlobalScope.launch(Dispatchers.IO) {
        if (!hasFacebookIds())
            return@launch

        val sharedPrefs = preferences

        val hasReported = sharedPrefs.getBoolean("FACEBOOK_REPORTED_FOUR_ZAPPINGS", false)
        if (hasReported)
            return@launch

        // The stored count is raised by one on each call. For example, a stored 3 becomes 4, which
        // logs the event and sets the flag, while a stored 0 just saves 1.
        val counter = 1 + sharedPrefs.getInt("FACEBOOK_ZAPPING_COUNTER", 0)
        if (counter >= 4) {
            logger.logEvent("USER_ZAPPED_4_RADIOS")

            val editor = sharedPrefs.edit()
            editor.putInt("FACEBOOK_ZAPPING_COUNTER", counter)
            editor.putBoolean("FACEBOOK_REPORTED_FOUR_ZAPPINGS", true)
            // apply() writes asynchronously, so the new count or flag is visible in memory at once
            // but may reach disk later.
            editor.apply()
        } else {
            val editor = sharedPrefs.edit()
            editor.putInt("FACEBOOK_ZAPPING_COUNTER", counter)
            editor.apply()
        }
    }

    fun addedRadioToFavorites(): Job = GlobalScope.launch(Dispatchers.IO) {
        if (!hasFacebookIds())
            return@launch

        val sharedPrefs = preferences

        val hasReported = sharedPrefs.getBoolean("FACEBOOK_REPORTED_ADDED_TO_FAVORITES", false)
        if (hasReported)
            return@launch

        logger.logEvent("ADDED_TO_FAVORITES")

        val editor = sharedPrefs.edit()
        editor.putBoolean("FACEBOOK_REPORTED_ADDED_TO_FAVORITES", true)
        editor.apply()
    }

    /**
     * The value is compared as given. For example, 99999 logs nothing and leaves the flag unset,
     * so a later call with a higher value can still fire the event.
     */
    fun checkLtvReachedTenCents(userLtvMicros: Long): Job = GlobalScope.launch(Dispatchers.IO) {
        if (!hasFacebookIds())
            return@launch

        val sharedPrefs = preferences

        val hasReported = sharedPrefs.getBoolean("FACEBOOK_REPORTED_LTV_10_CENTS", false)
        if (hasReported)
            return@launch

        // 100000 micros = 0.10 USD
        if (userLtvMicros >= 100000L) {
            logger.logEvent("LTV_REACHED_10_CENTS_USD")

            val editor = sharedPrefs.edit()
            editor.putBoolean("FACEBOOK_REPORTED_LTV_10_CENTS", true)
            editor.apply()
        }
    }

    fun hasFacebookIds(): Boolean {
        // Both values must be non-empty. An empty string for either one turns off every event in
        // this class.
        return facebookAppID.isNotEmpty() && clientToken.isNotEmpty()
    }

}
