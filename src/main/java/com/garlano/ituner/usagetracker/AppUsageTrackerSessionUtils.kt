/*
 * Decides when an app start opens a new session and records session data on background coroutines.
 * Both entry points save the last session's count, time and play time before updating the tracker,
 * and they return without waiting for that write.
 */
package com.garlano.ituner.usagetracker

import com.garlano.ituner.utils.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object AppUsageTrackerSessionUtils {
    fun onSessionStarted(trackerModule: AppUsageTrackerModule): Boolean {
        val previousAppExitTimestamp = trackerModule.lastExitedAppTimestamp
        val currentTimestamp = Utils.getCurrentTimeInSeconds()
        // Times are in seconds, so the gap must exceed 7200 (two hours): an exit at 1000 and a
        // current time of 8201 give 7201, which is a new session, and an unset exit time of 0
        // passes for any current time above 7200.
        val isNewSession = currentTimestamp - previousAppExitTimestamp > 2 * 3600

        if (isNewSession) {
            GlobalScope.launch(Dispatchers.IO) {
                // The save runs before sessionStarted resets the session play time, so the
                // finished session's values are kept.
                saveLastSession(trackerModule.sessionsCount, currentTimestamp, trackerModule.sessionPlayTime)
                trackerModule.sessionStarted(currentTimestamp)
            }
        }

        return isNewSession
    }

    fun onSessionStopped(trackerModule: AppUsageTrackerModule) {
        val timestamp = Utils.getCurrentTimeInSeconds()
        GlobalScope.launch(Dispatchers.IO) {
            saveLastSession(trackerModule.sessionsCount, timestamp, trackerModule.sessionPlayTime)
            trackerModule.sessionStopped(timestamp)
        }
    }

    private suspend fun saveLastSession(sessionsCount: Int, timestamp: Long, totalSessionPlayTime: Long) = coroutineScope {
        saveLastSessionData(sessionsCount, timestamp, totalSessionPlayTime)
    }
}
