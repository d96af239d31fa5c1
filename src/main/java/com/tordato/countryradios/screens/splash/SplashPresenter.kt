package com.tordato.countryradios.screens.splash

import android.app.Activity
import com.garlano.ituner.MyApplication
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The start-up work of the splash: it asks for the consent information, waits for the remote
 * config (at most [REMOTE_CONFIG_TIMEOUT_MS]) and applies it, then tells the view it may go on.
 */
class SplashPresenter(
    private val view: SplashView,
    private val application: MyApplication,
    private val uiRemoteConfig: CountryRadiosUIRemoteConfig,
) {
    interface SplashView {
        fun startFinished()
    }

    private var job: Job? = null

    fun startApp() {
        // A new start cancels the one still running.
        job?.cancel()
        job = MainScope().launch {
            (view as? Activity)?.let { application.adsConsent.preloadConsentInfo(it) }
            // The splash waits at most 3000 ms. On timeout it goes on with whatever config is
            // already active.
            withTimeoutOrNull(REMOTE_CONFIG_TIMEOUT_MS) {
                suspendCancellableCoroutine { continuation ->
                    FirebaseRemoteConfig.getInstance().fetchAndActivate()
                        .addOnCompleteListener { if (continuation.isActive) continuation.resumeWith(Result.success(Unit)) }
                }
            }
            // Reached after completion or timeout alike.
            uiRemoteConfig.updateRemoteState()
            view.startFinished()
        }
    }

    fun cancelRequests() {
        job?.cancel()
        job = null
    }

    companion object {
        const val REMOTE_CONFIG_TIMEOUT_MS = 3000L
    }
}
