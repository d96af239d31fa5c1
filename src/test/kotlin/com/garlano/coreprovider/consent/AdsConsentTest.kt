/*
 * Drives the app's ads consent through both regions. Outside the consent region the answer comes
 * from a separate not-GDPR screen; inside it, from a dialog form. Each test sets
 * ConsentPlatform.insideConsentRegion as needed and answers through the latest AlertDialog. It
 * then checks every place the answer is handed to: stored preferences, the TCF values, AppLovin's
 * consent flag, the Firebase consent log line and a registered listener. The listener records each
 * call as a string in heard, so the order and number of callbacks can be compared against one
 * list.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.content.DialogInterface
import cmp.ConsentPlatform
import com.applovin.sdk.AppLovinPrivacySettings
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.garlano.coreprovider.consent.listeners.AdsConsentListener
import com.garlano.coreprovider.consent.model.CmpConsentResult
import com.garlano.coreprovider.preferences.LegacyAdPreferencesUseCase
import com.garlano.ituner.ad.AdManager
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.usecases.OpenSignalUseCases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdsConsentTest {
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication
    private val consent get() = app.adsConsent
    /**
     * One entry per listener call, in call order; JUnit builds a new test instance per test, so
     * each test starts with an empty list.
     */
    private val heard = mutableListOf<String>()
    private val listener = object : AdsConsentListener {
        override fun onConsentChangedOutsideGdpr(consented: Boolean) {
            heard += "outside $consented"
        }

        override fun onCmpConsentChanged(consented: Boolean, result: CmpConsentResult) {
            // Records only whether the TC string is empty, not the string itself, so the expected
            // list stays fixed.
            heard += "cmp $consented ${result.tcString.isNotEmpty()}"
        }
    }

    /**
     * Clicks the given button of the most recent dialog, then runs the main looper so work the
     * click posts has run before the asserts.
     */
    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Text of the newest FirebaseAnalytics log line starting with consent; last throws if no such
     * line was logged.
     */
    private fun analyticsConsent() = ShadowLog.getLogsForTag("FirebaseAnalytics").last { it.msg.startsWith("consent") }.msg

    /**
     * Restores the region flag to true, which the second test relies on without setting it.
     */
    @After
    fun region() {
        ConsentPlatform.insideConsentRegion = true
    }

    @Test
    fun `outside the consent region the not-GDPR screen's answer is stored and handed on`() {
        ConsentPlatform.insideConsentRegion = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Outside the region, creating the ad manager resolves consent without any form, as the
        // three asserts below check.
        AdManager.onCreate(activity)
        ShadowLooper.idleMainLooper()
        assertTrue(consent.isUserLocationKnown())
        assertFalse(consent.needsUserConsent())
        assertTrue(consent.canRequestAds())

        consent.addConsentListener(listener)
        consent.loadAndShowConsentPopup(activity, true)
        // Outside the region the popup call starts NotGdprConsentActivity rather than showing a
        // dialog; the screen is built from that started intent, so its dialog becomes the latest
        // one.
        val screen = Robolectric.buildActivity(NotGdprConsentActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.get().isFinishing)
        assertTrue(LegacyAdPreferencesUseCase(app).legacyHasConsentedPersonalizedAds())
        assertEquals(false, consent.flagNonPersonalizedAds())
        // Only the outside-region callback fires, and only once.
        assertEquals(listOf("outside true"), heard)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app))
        assertEquals("consent {AD_STORAGE=GRANTED, ANALYTICS_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}", analyticsConsent())
    }

    @Test
    fun `inside the consent region the form's accept and refuse set the TCF preferences, and listeners hear it`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        consent.preloadConsentInfo(activity)
        ShadowLooper.idleMainLooper()
        assertTrue(consent.needsUserConsent())
        // Before any answer inside the region, ads may not be requested.
        assertFalse(consent.canRequestAds())
        consent.addConsentListener(listener)

        consent.loadAndShowConsentPopup(activity, false)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(true, IABTCFUtils.canShowPersonalizedAds(app))
        assertTrue(OpenSignalUseCases.checkGdprConsentAccepted(app))
        assertTrue(consent.canRequestAds())
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app))
        assertTrue(consent.getTimestampFromLastConsent() > 0)

        consent.loadAndShowConsentPopup(activity, false)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(false, IABTCFUtils.canShowPersonalizedAds(app))
        assertFalse(OpenSignalUseCases.checkGdprConsentAccepted(app))
        // A refusal still allows ads to be requested; only personalization, the OpenSignal consent
        // and the AppLovin flag turn off.
        assertTrue(consent.canRequestAds())
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app))
        assertEquals("consent {AD_STORAGE=DENIED, ANALYTICS_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}", analyticsConsent())
        // Each answer reaches the listener once through the CMP callback, both times with a
        // non-empty TC string.
        assertEquals(listOf("cmp true true", "cmp false true"), heard)
    }
}
