package com.garlano.ituner.ad.stats

import android.content.SharedPreferences
import androidx.core.content.edit
import com.garlano.ituner.analytics2.AnalyticsManager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Keeps track of interstitial advertisements shown and successful plays, per session and over the app's lifetime
 */
object CountInterstitialsAdsRatio {

    // Success is a term used to refer to playing a station successfully
    private const val PREF_KEY_TOTAL_SUCCESSFUL_PLAYS = "pref_ads_ratio_total_successful_plays"
    private const val PREF_KEY_TOTAL_INTERSTITIALS = "pref_ads_ratio_total_interstitials"
    private const val PREF_KEY_TOTAL_SESSIONS = "pref_ads_ratio_total_sessions"
    private const val PREF_KEY_CURRENT_SESSION_INTERSTITIALS = "pref_ads_ratio_current_session_interstitials"
    /**
     * Holds the five counts as one comma-separated string, e.g. "2,0,1,0,3".
     */
    private const val PREF_KEY_LAST_FIVE_SESSIONS = "pref_ads_ratio_last_five_sessions"
    private const val PREF_KEY_NEXT_WRITE_INDEX = "pref_ads_ratio_next_write_index"

    private val ZERO_INTERSTITIALS = intArrayOf(0, 0, 0, 0, 0)
    private const val NO_WRITES_INDEX = -1

    /*  *  *  *
        Cached data from disk
     *  *  *  */
    internal var totalSuccessfulPlays: Long = 0
    internal var totalInterstitials: Long = 0
    internal var totalSessions: Long = 0
    internal var currentSessionInterstitials: Int = 0

    /**
     * Copied so that writing into this array never changes ZERO_INTERSTITIALS, which later resets
     * reuse.
     */
    internal var countLastFiveSessions = ZERO_INTERSTITIALS.copyOf()
    internal var writeIndex = NO_WRITES_INDEX


    /*  *  *  *
        Lifecycle methods
     *  *  *  */
    fun onApplicationCreated(preferences: SharedPreferences, analyticsManager: AnalyticsManager2) {
        // Values must be loaded before the report, or the ratios would be computed from zeros.
        readAllFromDisk(preferences)
        reportAdsRatiosToAnalytics(analyticsManager)
    }

    /*  *  *  *
        External event triggers
     *  *  *  */
    fun resetAllData(preferences: SharedPreferences) {
        totalSuccessfulPlays = 0
        totalInterstitials = 0
        totalSessions = 0
        currentSessionInterstitials = 0
        countLastFiveSessions = ZERO_INTERSTITIALS.copyOf()
        // Back to -1, so the next finished session again stores nothing.
        writeIndex = NO_WRITES_INDEX

        writeAllToDisk(preferences)
    }

    fun onInterstitialShowed(preferences: SharedPreferences) {
        // The in-memory counters change at once; only the disk write is deferred to the
        // background.
        currentSessionInterstitials++
        totalInterstitials++

        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putInt(PREF_KEY_CURRENT_SESSION_INTERSTITIALS, currentSessionInterstitials)
                putLong(PREF_KEY_TOTAL_INTERSTITIALS, totalInterstitials)
            }
        }
    }

    fun onSessionFinished(preferences: SharedPreferences) {
        // The first finished session only moves writeIndex from -1 to 0 and stores nothing, so its
        // count is dropped; from then on each finish fills a slot. Example: with writeIndex 4, the
        // count goes to slot 4 and the index wraps to 0.
        if (writeIndex != NO_WRITES_INDEX) {
            // Overwrite an existing index in the cyclic array
            countLastFiveSessions[writeIndex] = currentSessionInterstitials
        }

        // Increase next writeIndex index and ensure we don't go past the last item
        writeIndex = (writeIndex + 1) % countLastFiveSessions.size
        currentSessionInterstitials = 0
        totalSessions++

        writeAllToDisk(preferences)
    }

    fun onPlaySuccess(preferences: SharedPreferences) {
        totalSuccessfulPlays++

        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong(PREF_KEY_TOTAL_SUCCESSFUL_PLAYS, totalSuccessfulPlays)
            }
        }
    }

    /*  *  *  *
        Ratio getters
     *  *  *  */

    /**
     * Ratio that counts successful plays over sessions from the start to now
     * If no sessions have happened, this will return zero
     */
    fun getTotalSuccessfulPlaysRatio(): Float {
        // Guards against division by zero, as in getTotalInterstitialsRatio.
        return if (totalSessions <= 0) {
            0F
        } else {
            (totalSuccessfulPlays.toFloat() / totalSessions)
        }
    }

    /**
     * Ratio of interstitials over sessions from the start to now
     * If no sessions have happened, this will return zero
     */
    fun getTotalInterstitialsRatio(): Float {
        // Guards against division by zero; zero is returned until the first session finishes.
        return if (totalSessions <= 0) {
            0F
        } else {
            totalInterstitials.toFloat() / totalSessions
        }
    }

    /**
     * Average number of interstitials per session over a 5 session window.
     */
    fun getInterstitialsRatio(): Float {
        // The average always covers every slot, so unfilled slots count as zero. Example: sessions
        // with 2 and 3 interstitials and three empty slots give 5 / 5 = 1.0.
        return countLastFiveSessions.average().toFloat()
    }


    /*  *  *  *
        Internal logic
     *  *  *  */

    /**
     * Load the persisted values into the cached fields
     */
    private fun readAllFromDisk(preferences: SharedPreferences) {
        // getLong will return 0 by default
        totalSuccessfulPlays = preferences.getLong(PREF_KEY_TOTAL_SUCCESSFUL_PLAYS, 0)
        totalInterstitials = preferences.getLong(PREF_KEY_TOTAL_INTERSTITIALS, 0)
        totalSessions = preferences.getLong(PREF_KEY_TOTAL_SESSIONS, 0)
        // Restoring the unfinished session count lets a session that spans a process restart keep
        // its interstitials.
        currentSessionInterstitials = preferences.getInt(PREF_KEY_CURRENT_SESSION_INTERSTITIALS, 0)

        // A missing, malformed or non-numeric stored list falls back to five zeros. A stored list
        // of a different length is kept as is, and the modulo in onSessionFinished follows its
        // size.
        countLastFiveSessions = kotlin.runCatching {
            preferences.getString(PREF_KEY_LAST_FIVE_SESSIONS, null)
                ?.split(',')
                ?.map { it.toInt() }
                ?.toIntArray()
        }.getOrNull() ?: ZERO_INTERSTITIALS.copyOf()
        writeIndex = preferences.getInt(PREF_KEY_NEXT_WRITE_INDEX, NO_WRITES_INDEX)
    }

    /**
     * Write cached fields to disk to save sync data across application lifecycles
     */
    private fun writeAllToDisk(preferences: SharedPreferences) {
        // The block reads the fields when it runs on the IO thread, not at launch, so it may store
        // values changed after this call.
        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong(PREF_KEY_TOTAL_SUCCESSFUL_PLAYS, totalSuccessfulPlays)
                putLong(PREF_KEY_TOTAL_INTERSTITIALS, totalInterstitials)
                putLong(PREF_KEY_TOTAL_SESSIONS, totalSessions)
                putInt(PREF_KEY_CURRENT_SESSION_INTERSTITIALS, currentSessionInterstitials)

                putString(PREF_KEY_LAST_FIVE_SESSIONS, countLastFiveSessions.joinToString(","))
                putInt(PREF_KEY_NEXT_WRITE_INDEX, writeIndex)
            }
        }
    }


    /*  *  *  *
        Analytics Utilities
     *  *  *  */

    private fun reportAdsRatiosToAnalytics(manager: AnalyticsManager2) {
        manager.setUserAdsRatios(
            getTotalSuccessfulPlaysRatio(),
            totalInterstitials,
            getTotalInterstitialsRatio(),
            getInterstitialsRatio()
        )
    }

    // Unused
    private fun logDebugData(logTitle: String) {
        val msg = buildString {
            appendLine("successful_plays_ratio: ${getTotalSuccessfulPlaysRatio()}")
            appendLine("lifetime_ratio: ${getTotalInterstitialsRatio()}")
            appendLine("last_5_ratio: ${getInterstitialsRatio()}")

            appendLine("...")

            appendLine("total_successful_plays: $totalSuccessfulPlays")
            appendLine("total_interstitials: $totalInterstitials")
            appendLine("total_sessions: $totalSessions")
            appendLine("current_interstitials: $currentSessionInterstitials")
            appendLine("last_five_next_index: $writeIndex")
            appendLine("last_five_sessions: ${countLastFiveSessions.joinToString()}")
        }

        Timber.d("Debug data ($logTitle). \n${msg}")
    }
}
