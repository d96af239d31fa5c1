package com.garlano.coreprovider.analytics

import android.os.Bundle

/**
 * Abstraction over the analytics backend so callers log events, consent and user properties
 * without depending on one provider.
 */
interface AnalyticsService {
    /**
     * The bundle defaults to null, so an event can be logged with no parameters.
     */
    fun logEvent(
        eventName: String,
        bundle: Bundle? = null
    )

    /**
     * Set consent for data collection
     *
     * Use this method to set consent for different types of data collection and usage.
     *
     * @param analyticsStorage Indicates if the Firebase user consents to analytics storage, such as
     *        Analytics events, audience membership, user properties, etc.
     * @param adStorage Indicates if the GTAG user consents to ad storage.
     * @param adUserData Indicates if the user consents to submit data for user attributes (such as email)
     * @param adPersonalization Indicates if the user consents for ad personalization (such as remarketing)
     */
    fun setUserAnalyticsConsent(
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    )

    /**
     * Sets a user property to the given value.
     *
     * @param userProperty name of the user property
     * @param value value of the user property
     */
    fun setUserProperty(userProperty: String, value: String?)
}
