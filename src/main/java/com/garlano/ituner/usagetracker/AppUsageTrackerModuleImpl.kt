/*
 * Stores app-usage tracking state in shared preferences through PreferencesHelpers, one key per
 * value, each key resolved from a string resource. Getters return a fixed default when a key is
 * unset (0, false or an empty string), and setters overwrite the key. sessionStarted and
 * setPlayTimes write several keys in a single batch, and the incrementing methods read the stored
 * value first and then write it back plus one.
 */
package com.garlano.ituner.usagetracker

import android.app.Application
import androidx.annotation.StringRes

import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

class AppUsageTrackerModuleImpl(private val application: Application): AppUsageTrackerModule {
    /**
     * Returns false until disableFirstClick has run, so executeFirstClickOnce treats a fresh
     * install as not yet clicked.
     */
    override fun hasExecutedFirstClick(): Boolean {
        return PreferencesHelpers.getBooleanSetting(application, R.string.first_session_first_click_complete, false)
    }

    override fun disableFirstClick() {
        PreferencesHelpers.setBooleanSetting(application, R.string.first_session_first_click_complete, true)
    }

    override fun hasSetFirstSessionProperties(): Boolean {
        return PreferencesHelpers.getBooleanSetting(application, R.string.first_session_properties_complete, false)
    }

    /**
     * Writes only the timestamp and the version name; getFirstSessionTimestamp and
     * getFirstSessionVersionName read them back.
     */
    override fun setFirstSessionProperties(timestamp: Long, versionName: String) {
        PreferencesHelpers.setLongSetting(application, R.string.first_session_timestamp, timestamp)
        PreferencesHelpers.setStringSetting(application, R.string.first_session_version_name, versionName)
    }

    override fun getFirstSessionTimestamp(): Long {
        return PreferencesHelpers.getLongSetting(application, R.string.first_session_timestamp, 0L)
    }

    override fun getFirstSessionVersionName(): String {
        return PreferencesHelpers.getStringSetting(application, R.string.first_session_version_name, "")
    }

    override fun getSessionsCount(): Int {
        return PreferencesHelpers.getIntSetting(application, R.string.pref_key_other_sessions_count, 0)
    }

    override fun getSessionStartedTimestamp(): Long {
        return PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_started_last_session_at, 0L)
    }

    /**
     * Zero means no exit has been recorded since the last sessionStarted, because that method
     * resets this value.
     */
    override fun getLastExitedAppTimestamp(): Long {
        return PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_last_left_app_at, 0L)
    }

    override fun sessionStarted(timestamp: Long) {
        // Opens a new session in one edit: the count goes up by one from the stored value (3
        // becomes 4), and the per-session values, including the rater's play count and error flag,
        // go back to zero or false.
        PreferencesHelpers.setBatchSettings(application) { editor ->
            editor.putInt(key(R.string.pref_key_other_sessions_count), sessionsCount + 1)
            editor.putLong(key(R.string.pref_key_other_started_last_session_at), timestamp)
            // Cleared here; sessionStopped records the exit time again.
            editor.putLong(key(R.string.pref_key_other_last_left_app_at), 0L)
            editor.putLong(key(R.string.pref_key_other_session_played_time), 0L)
            editor.putInt(key(R.string.pref_key_other_rater_successfull_plays), 0)
            editor.putBoolean(key(R.string.pref_key_other_rater_errors), false)
        }
    }

    /**
     * Records only the exit time; the session count and the play times stay as they are.
     */
    override fun sessionStopped(timestamp: Long) {
        PreferencesHelpers.setLongSetting(application, R.string.pref_key_other_last_left_app_at, timestamp)
    }

    override fun getTotalPlayTime(): Long {
        return PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_played_time, 0L)
    }

    override fun getSessionPlayTime(): Long {
        return PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_session_played_time, 0L)
    }

    /**
     * The caller supplies both totals, and they are written together so the total and session
     * times stay in step.
     */
    override fun setPlayTimes(playedTime: Long, sessionPlayedTime: Long) {
        PreferencesHelpers.setBatchSettings(application) { editor ->
            editor.putLong(key(R.string.pref_key_other_played_time), playedTime)
            editor.putLong(key(R.string.pref_key_other_session_played_time), sessionPlayedTime)
        }
    }

    override fun getSmartphoneZappingCounter(): Long {
        return PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_smartphone_zapping_counter, 0L)
    }

    override fun incrementSmartphoneZappingCounter() {
        val oldCounter = smartphoneZappingCounter
        // While the counter is still 0, it starts from the rater's successful play count
        val newCounter = if (oldCounter == 0L) raterSuccessfulPlayCount.toLong() else oldCounter
        // For example, a stored counter of 0 with 5 successful plays stores 6, and a stored 6 then
        // becomes 7.
        PreferencesHelpers.setLongSetting(application, R.string.pref_key_other_smartphone_zapping_counter, newCounter + 1)
    }

    override fun hasRaterReceivedStreamError(): Boolean {
        return PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_other_rater_errors, false)
    }

    override fun raterReceivedStreamError() {
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_other_rater_errors, true)
    }

    override fun getRaterSuccessfulPlayCount(): Int {
        return PreferencesHelpers.getIntSetting(application, R.string.pref_key_other_rater_successfull_plays, 0)
    }

    override fun incrementRaterSuccessfulPlayCount() {
        // Reads the stored count and writes it back plus one; sessionStarted resets it to 0.
        PreferencesHelpers.setIntSetting(application, R.string.pref_key_other_rater_successfull_plays, raterSuccessfulPlayCount + 1)
    }

    override fun getRaterLastDisplayedSession(): Int {
        return PreferencesHelpers.getIntSetting(application, R.string.pref_key_other_rater_last_session, 0)
    }

    /**
     * Stores the given session number, which getRaterLastDisplayedSession returns.
     */
    override fun raterDisplayed(session: Int) {
        PreferencesHelpers.setIntSetting(application, R.string.pref_key_other_rater_last_session, session)
    }

    override fun wasRaterUsedBefore(): Boolean {
        return PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_other_rater_dismissed, false)
    }

    /**
     * Sets the same key that wasRaterUsedBefore reads.
     */
    override fun raterUsed() {
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_other_rater_dismissed, true)
    }

    override fun setLastHeardStation(playable: Playable) {
        // Only Radio objects are stored, by objectId; other Playable types leave the previous
        // value in place.
        if (playable is Radio) PreferencesHelpers.setLongSetting(application, R.string.pref_key_other_previous_radio_id, playable.objectId)
    }

    /**
     * Resolves a resource id to its key text, since the batch editor takes plain string keys.
     */
    private fun key(@StringRes id: Int): String {
        return application.getString(id)
    }
}
