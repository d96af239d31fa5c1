package com.tordato.countryradios.common

import android.app.Activity
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.screens.rater.RaterActivity

/** When to offer the rater, from the usage tracker's counts. */
object AppRaterUtils {
    /** Successful plays within one session before the rater is offered in it. */
    private const val PLAYS_IN_SESSION = 3

    /** Sessions before the first offer, and between two offers. */
    private const val SESSIONS_BETWEEN_OFFERS = 3

    /**
     * Called after each successful play, which the media service counts: starts the rater once the
     * session has had enough plays and no stream error, enough sessions have passed since the last
     * offer, and the rater was never answered. Tells whether it started.
     */
    fun showRater(activity: Activity): Boolean {
        val tracker = MyApplication.getInstance().appUsageTrackerModule
        val session = tracker.sessionsCount
        // Every test must pass before the rater opens. The last keeps at least three sessions
        // between offers: if it was shown in session 5, sessions 6 and 7 skip it and session 8 may
        // show it again.
        if (tracker.wasRaterUsedBefore() ||
            tracker.hasRaterReceivedStreamError() ||
            tracker.raterSuccessfulPlayCount < PLAYS_IN_SESSION ||
            session - tracker.raterLastDisplayedSession < SESSIONS_BETWEEN_OFFERS
        ) {
            return false
        }
        // Recorded before the activity starts, so the next three-session gap counts from this
        // session.
        tracker.raterDisplayed(session)
        activity.startActivity(RaterActivity.startIntent(activity))
        return true
    }
}
