package com.garlano.ituner.usagetracker

import android.app.Activity
import com.garlano.ituner.application.DefaultActivityLifecycleCallbacks

/** A session runs while any activity of the app is started. */
class AppUsageSessionCallbacks(private val trackerModule: AppUsageTrackerModule) : DefaultActivityLifecycleCallbacks {
    private var startedActivities = 0

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) AppUsageTrackerSessionUtils.onSessionStarted(trackerModule)
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0) AppUsageTrackerSessionUtils.onSessionStopped(trackerModule)
    }
}
