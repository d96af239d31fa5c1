package com.garlano.ituner.usagetracker

import android.app.Activity
import androidx.preference.PreferenceManager
import com.garlano.ituner.ad.stats.CountInterstitialsAdsRatio
import com.garlano.ituner.application.DefaultActivityLifecycleCallbacks

/** A session runs while any activity of the app is started; a new one means the last one finished. */
class AppUsageSessionCallbacks(private val trackerModule: AppUsageTrackerModule) : DefaultActivityLifecycleCallbacks {
    private var startedActivities = 0

    override fun onActivityStarted(activity: Activity) {
        // Started activities are counted, and the next activity starts before the last one stops,
        // so moving between screens keeps one session.
        if (startedActivities++ == 0 && AppUsageTrackerSessionUtils.onSessionStarted(trackerModule)) {
            CountInterstitialsAdsRatio.onSessionFinished(PreferenceManager.getDefaultSharedPreferences(activity))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Only the last stop ends the session.
        if (--startedActivities == 0) AppUsageTrackerSessionUtils.onSessionStopped(trackerModule)
    }
}
