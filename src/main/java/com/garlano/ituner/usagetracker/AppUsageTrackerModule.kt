/*
 * Inline helpers that run an action only in the first session, or only once by setting the
 * first-click flag before running it.
 */
package com.garlano.ituner.usagetracker

inline fun AppUsageTrackerModule.ifFirstSession(action: () -> Unit) {
    if (sessionsCount <= 1) {
        action()
    }
}

inline fun AppUsageTrackerModule.executeFirstClickOnce(action: () -> Unit) {
    if (!hasExecutedFirstClick()) {
        disableFirstClick()
        action()
    }
}
