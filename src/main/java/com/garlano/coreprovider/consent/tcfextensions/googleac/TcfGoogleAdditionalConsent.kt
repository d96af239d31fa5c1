package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * Google's Additional Consent (AC) extension to the IAB TCF: tells which ad tech providers
 * the user consented to and which were disclosed on the CMP user interface.
 */
sealed interface TcfGoogleAdditionalConsent {
    /**
     * Returns true if the user has consented to the provider [providerId].
     */
    fun hasUserConsented(providerId: String): Boolean

    /**
     * Returns true if the provider [providerId] was disclosed to the user.
     * Consented providers also count as disclosed.
     */
    fun wasDisclosed(providerId: String): Boolean
}
