package com.garlano.ituner.analytics2

import android.os.Bundle
import com.garlano.coreprovider.analytics.AnalyticsService

/**
 * Sends one user property to every service in the list, in list order. An empty list sends
 * nothing, and a service that throws stops the loop before the services after it.
 */
internal fun setUserProperty(
    services: List<AnalyticsService>,
    key: String,
    value: String
) {
    for (analyticsService in services)
        analyticsService.setUserProperty(key, value)
}

/**
 * Logs one event to every service in the list, in list order. The bundle defaults to null so
 * events without parameters can be logged without building one.
 */
internal fun logEvent(
    services: List<AnalyticsService>,
    eventName: String,
    bundle: Bundle? = null,
) {
    // The same bundle instance goes to every service rather than a copy for each.
    for (analyticsService in services)
        analyticsService.logEvent(eventName, bundle)
}
