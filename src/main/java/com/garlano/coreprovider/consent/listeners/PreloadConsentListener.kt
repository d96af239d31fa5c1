/*
 * Callbacks around a consent request; only the finish callback must be implemented.
 */
package com.garlano.coreprovider.consent.listeners

interface PreloadConsentListener {
    fun onRequestStarted() {}
    fun onRequestFinished(success: Boolean, insideConsentRegion: Boolean, needsConsent: Boolean)
}
