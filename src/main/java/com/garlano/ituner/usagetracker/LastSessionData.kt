package com.garlano.ituner.usagetracker

import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

/** Keeps the figures of the session that just ended: its number, when it ended and its play time. */
suspend fun saveLastSessionData(sessionsCount: Int, timestamp: Long, totalSessionPlayTime: Long) {
    val application = MyApplication.getInstance()
    // One batch, so the three values are written together, not one commit each.
    PreferencesHelpers.setBatchSettings(application) { editor ->
        editor.putInt(application.getString(R.string.pref_key_other_last_session_number), sessionsCount)
        editor.putLong(application.getString(R.string.pref_key_other_last_session_ended_at), timestamp)
        editor.putLong(application.getString(R.string.pref_key_other_last_session_played_time), totalSessionPlayTime)
    }
}
