@file:JvmName("AdsConsentKt")

package com.garlano.coreprovider.consent

import com.garlano.coreprovider.consent.listeners.PreloadConsentListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

const val KEY_CMP_LAST_ANSWER_TIMESTAMP = "CMP_CONSENT_LAST_ANSWER_TIMESTAMP"

/**
 * Posible esperar a que el [AdsConsent] comience la precarga.
 *
 * Se dará por iniciado una vez [PreloadConsentListener.onRequestStarted] sea ejecutado.
 */
suspend fun AdsConsent.waitForPreloadStarted(): Unit = suspendCancellableCoroutine<Unit> { continuation ->
    observePreload(
        object : PreloadConsentListener {
            // resume runs once; observePreload sends onRequestStarted once per listener here, so
            // there is no double resume.
            override fun onRequestStarted() {
                continuation.resume(Unit)
            }

            // Only the start matters, so the finish callback is ignored; the listener stays held
            // until the preload finishes, even after cancellation.
            override fun onRequestFinished(
                wasSuccessful: Boolean,
                appointedConsentRegion: Boolean,
                consentStatusRequiresUserForm: Boolean
            ) = Unit
        }
    )
}
