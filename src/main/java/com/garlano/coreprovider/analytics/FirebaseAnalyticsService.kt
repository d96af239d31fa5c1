/*
 * Forwards the app's analytics calls to the Firebase Analytics instance obtained from the
 * application context. Creating the service sets a fixed DEVICE_PLATFORM user property, so it is
 * in place before any event is logged through this instance.
 */
package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus

class FirebaseAnalyticsService(
    val applicationContext: Context
) : AnalyticsService {
    private val firebase = FirebaseAnalytics.getInstance(applicationContext)

    init {
        setUserProperty("DEVICE_PLATFORM", "google")
    }

    override fun setUserAnalyticsConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    ) {
        // All four flags are built into one consent map and sent in a single call, so every call
        // sets all four consent types. true becomes GRANTED and false becomes DENIED, and there is
        // no option to leave a type unset.
        firebase.setConsent(
            ConsentBuilder().apply {
                this.analyticsStorage = analyticsStorage.toConsentStatus()
                this.adStorage = adStorage.toConsentStatus()
                this.adUserData = adUserData.toConsentStatus()
                this.adPersonalization = adPersonalization.toConsentStatus()
            }.asMap()
        )
    }

    override fun logEvent(
        eventName: String,
        bundle: Bundle?
    ) {
        firebase.logEvent(eventName, bundle)
    }

    override fun setUserProperty(userProperty: String, value: String?) {
        firebase.setUserProperty(userProperty, value)
    }

    private fun Boolean.toConsentStatus() = if (this) ConsentStatus.GRANTED else ConsentStatus.DENIED
}
