package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.garlano.coreprovider.consent.listeners.AdsConsentListener
import com.garlano.coreprovider.consent.listeners.PreloadConsentListener
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.garlano.coreprovider.preferences.LegacyAdPreferencesUseCase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Collections
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class AdsConsent(val application: Application) {

    /**
     * The most recent instance replaces any earlier one, and the companion holds it for top-level
     * helpers.
     */
    init {
        // Save the instance to the companion object
        instance = this
    }

    // CmpListener
    private val consentListeners: MutableList<AdsConsentListener> = Collections.synchronizedList(mutableListOf())

    /**
     * Guards preloadState and preloadListeners together, so a listener added during a state change
     * is never lost or notified twice.
     */
    private val preloadLock = Any()

    // Listeners
    private val preloadListeners: MutableList<PreloadConsentListener> = mutableListOf()

    // State
    @Volatile
    var preloadState: PreloadState = PreloadState.NONE
        private set

    enum class PreloadState {
        NONE,
        PRELOADING,
        FINISHED,
        ERROR
    }

    abstract fun hasUserRepliedToConsentOrNotRequired(): Boolean
    abstract fun isUserInsideConsentRegion(): Boolean
    abstract fun isUserLocationKnown(): Boolean
    abstract fun loadAndShowConsentPopup(activity: Activity, forcePopupAlways: Boolean)
    abstract fun needsUserConsent(): Boolean
    abstract fun notifyObtainedConsent(consented: Boolean)
    abstract fun preloadConsentInfo(activity: Activity)

    fun observePreload(listener: PreloadConsentListener) {
        val postToMainThread: (Runnable) -> Unit = { runnable ->
            Handler(Looper.getMainLooper()).post(runnable)
        }

        synchronized(preloadLock) {
            when (preloadState) {
                // Listeners added before any preload are only kept; notifyPreloadStarted calls
                // them later.
                PreloadState.NONE -> preloadListeners.add(listener)
                PreloadState.PRELOADING -> {
                    // The listener is kept for the finish callback and gets a late
                    // onRequestStarted, because the start notification has already gone out.
                    preloadListeners.add(listener)
                    postToMainThread(Runnable {
                        runCatching { listener.onRequestStarted() }
                            .onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
                    })
                }

                // The listener is not stored after a finish; it gets replayed start and finish
                // callbacks posted in that order on the main thread.
                PreloadState.FINISHED -> {
                    postToMainThread(Runnable {
                        runCatching { listener.onRequestStarted() }
                            .onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
                    })
                    // Region and consent are read now under the lock, not when the posted callback
                    // runs.
                    val region = isUserInsideConsentRegion()
                    val needsConsent = needsUserConsent()
                    postToMainThread(Runnable { listener.onRequestFinished(true, region, needsConsent) })
                }

                PreloadState.ERROR -> {
                    postToMainThread(Runnable { listener.onRequestStarted() })
                    val region = isUserInsideConsentRegion()
                    // After an error the finish callback reports needsConsent as false whatever
                    // the real value.
                    postToMainThread(Runnable { listener.onRequestFinished(false, region, false) })
                }
            }
        }
    }

    fun notifyPreloadStarted() = synchronized(preloadLock) {
        // Repeated start calls while preloading do not notify listeners twice.
        if (preloadState != PreloadState.PRELOADING) {
            preloadState = PreloadState.PRELOADING

            preloadListeners.forEach {
                // A throwing listener is recorded and the loop goes on, so the others still hear
                // about it.
                runCatching { it.onRequestStarted() }
                    .onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
            }
        }
    }

    fun notifyPreloadFinished(success: Boolean, needsConsent: Boolean) {
        // Read outside the lock so a slow subclass lookup does not block observePreload callers.
        val insideConsentRegion = isUserInsideConsentRegion()
        synchronized(preloadLock) {
            preloadState = if (success) PreloadState.FINISHED else PreloadState.ERROR
            // Finish callbacks run on the caller's thread, not posted, and an exception here stops
            // the later listeners and the clear.
            preloadListeners.forEach { it.onRequestFinished(success, insideConsentRegion, needsConsent) }
            // Listeners get a single finish call; later observers are served from preloadState.
            preloadListeners.clear()
        }
    }

    fun addConsentListener(listener: AdsConsentListener) {
        consentListeners.add(listener)
    }

    fun removeConsentListener(listener: AdsConsentListener) {
        consentListeners.remove(listener)
    }

    fun getConsentListeners(): List<AdsConsentListener> {
        // A copy lets listeners add or remove themselves while being notified without a
        // ConcurrentModificationException.
        return consentListeners.toList()
    }

    /**
     * Tells the consent listeners whether the CMP popup was displayed.
     */
    fun notifyConsentPopupDisplayed(wasPopupDisplayed: Boolean) {
        getConsentListeners().forEach { it.onCmpPopupDisplayed(wasPopupDisplayed) }
    }

    /**
     * Shows the consent screen for users outside the GDPR region.
     */
    fun showNotGdprConsentScreen(activity: Activity) = activity.startActivity(NotGdprConsentActivity.intent(activity))

    /**
     * Used to propagate the consent of this user internally.
     * If [consented] is true the user allows personalized ads, otherwise the user forbids them.
     */
    fun changeConsentForNotGdprUsers(consented: Boolean) {
        // The preference is saved before listeners run, so they read the new value.
        legacyAdPreferences.setLegacyConsentedPersonalizedAds(consented)

        Handler(Looper.getMainLooper()).post {
            getConsentListeners().forEach {
                it.onConsentChangedOutsideGdpr(consented)
            }
        }
    }

    /**
     * Returns if we can flag ads as non-personalized or not.
     */
    fun flagNonPersonalizedAds(): Boolean? {
        // Cannot flag if the user location is not known.
        if (!isUserLocationKnown()) return null

        // A null value means that the user is inside the consent region, so it is GDPR, therefore
        // we should check if the user actually provided consent for having personalized ads.
        if (isUserInsideConsentRegion()) return null

        // If we reached this line, the location is known but it is not GDPR: depends on the
        // legacy ad preferences.
        return !legacyAdPreferences.legacyHasConsentedPersonalizedAds()
    }

    /**
     * Returns the timestamp of the last consent answer, or 0 if there is none.
     */
    fun getTimestampFromLastConsent(): Long = PreferenceManager.getDefaultSharedPreferences(application)
        .getLong(KEY_CMP_LAST_ANSWER_TIMESTAMP, 0)
        .coerceAtLeast(0)

    fun canRequestAds(): Boolean = hasUserRepliedToConsentOrNotRequired()

    fun hasUserConsentedToDataTracking(): Boolean {
        return legacyAdPreferences.legacyHasConsentedPersonalizedAds()
    }

    /**
     * Returns an empty string when no TC string has been stored.
     */
    fun getCmpConsentString(): String = PreferenceManager.getDefaultSharedPreferences(application)
        .getString("IABTCF_TCString", null)
        ?: ""

    /**
     * Returns if this GDPR user allowed personalized ads (true), or not (false). A null value
     * may be returned if the user is not inside the consent region.
     */
    fun gdprUserConsentedToTcfPersonalizedAds(): Boolean? = IABTCFUtils.canShowPersonalizedAds(application)

    /**
     * Gets the current Google Additional Consent string.
     */
    fun getCmpAdditionalConsent(): TcfGoogleAdditionalConsent? = PreferenceManager.getDefaultSharedPreferences(application)
        .getString("IABTCF_AddtlConsent", null)?.let {
            TcfExtensions.decodeGoogleAdditionalConsent(it)
        }

    companion object {
        /**
         * Reading this before any AdsConsent is built throws UninitializedPropertyAccessException.
         */
        internal lateinit var instance: AdsConsent
    }

    private val legacyAdPreferences by lazy { LegacyAdPreferencesUseCase(application) }

}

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
                success: Boolean,
                insideConsentRegion: Boolean,
                needsConsent: Boolean
            ) = Unit
        }
    )
}
