/*
 * Checks the app's analytics, usage tracking, remote configuration, Facebook goal events and
 * OpenSignal consent against what each visibly logs or stores. Work that runs off the test thread
 * is awaited with waitFor, which alternates running the main looper with short sleeps. logged
 * counts matching log lines by tag. The remote-config test starts CatalogStandIn's server and
 * reruns the application's onCreate so the fetch goes to it, stopping the server in a finally
 * block.
 */
package com.garlano.ituner

import android.app.Activity
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.garlano.coreprovider.analytics.AnalyticsService
import com.garlano.ituner.analytics2.AnalyticsManager2Impl
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.usagetracker.executeFirstClickOnce
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.opensignal.sdk.OpensignalSdk
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.analytics.facebook.FacebookGoalEvents
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupLocation
import com.tordato.countryradios.usecases.OpenSignalUseCases
import com.tordato.opensignal.OpenSignalWrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndConfigTest {
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds plus looper time, and fails the
     * test with an exception if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        error("condition not met")
    }

    /**
     * Counts rather than finds, so a test can assert that an event was logged exactly once.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).count { text in it.msg }

    @Test
    fun `the analytics manager hands events and user properties on with the callers' meaning`() {
        app.analyticsManager.clickedWorld()
        assertEquals(1, logged("FirebaseAnalytics", "event V2_CLICKED_WORLD"))

        val calls = mutableListOf<String>()
        val service = object : AnalyticsService {
            override fun logEvent(eventName: String, bundle: Bundle?) {
                // Keys are sorted so the recorded text has a fixed order whatever order the bundle
                // holds them in.
                calls += "$eventName ${bundle?.keySet()?.sorted()?.associateWith { bundle.getString(it) } ?: ""}"
            }
            override fun setUserAnalyticsConsent(analyticsStorage: Boolean, adStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {
                calls += "consent analytics=$analyticsStorage ad=$adStorage userData=$adUserData personalization=$adPersonalization"
            }
            override fun setUserProperty(userProperty: String, value: String?) {
                calls += "$userProperty=$value"
            }
        }
        // The same service is listed twice, so every forwarded call must show up twice in calls,
        // in pairs.
        val manager = AnalyticsManager2Impl(listOf(service, service))
        // Named arguments in an order unlike the parameter list, so a manager that swaps the four
        // flags would fail the assert.
        manager.setUserAnalyticsConsent(adStorage = true, analyticsStorage = false, adPersonalization = true, adUserData = false)
        manager.setCurrentListingType(isGrid = true)
        manager.radioPlayStartFailed(7, isFallback = true)
        // 17 * 60 + 23 = 1043 minutes, that is 17:23, is expected as the ten-minute range
        // 17:20-17:29.
        manager.setUserAlarmTime(true, 17 * 60 + 23)
        // 24 * 60 = 1440 adds no entry: the expected list holds only the first call's value,
        // twice.
        manager.setUserAlarmTime(true, 24 * 60)
        assertEquals(listOf(
            "consent analytics=false ad=true userData=false personalization=true",
            "consent analytics=false ad=true userData=false personalization=true",
            "RADIOS_LISTING_TYPE=GRID", "RADIOS_LISTING_TYPE=GRID",
            "V3_RADIO_PLAY_FAILED {ID=7, IS_FALLBACK=true}", "V3_RADIO_PLAY_FAILED {ID=7, IS_FALLBACK=true}",
            "ALARM_TIME_ENABLED=17:20-17:29", "ALARM_TIME_ENABLED=17:20-17:29"), calls)
    }

    @Test
    fun `usage tracking counts sessions, a new one only after two hours away, and the first click once`() {
        val tracker: AppUsageTrackerModule = app.appUsageTrackerModule
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor { tracker.sessionsCount == 1 }
        // Stops the activity and waits until the tracker has recorded an exit at or after this
        // second, so the backdated time written by comeBackAfter comes after it.
        fun leave() {
            val now = System.currentTimeMillis() / 1000
            activity.stop()
            waitFor { tracker.lastExitedAppTimestamp >= now }
        }
        fun comeBackAfter(seconds: Long) {
            // Backdates the last exit by the given seconds before the activity restarts, so the
            // gap is seen without real waiting.
            PreferencesHelpers.setLongSetting(app, R.string.pref_key_other_last_left_app_at, System.currentTimeMillis() / 1000 - seconds)
            activity.restart()
        }
        leave()
        comeBackAfter(3600)
        // No polling here because the expected result is that nothing changes; the pause only
        // gives a wrongly counted session time to appear.
        Thread.sleep(200)
        assertEquals(1, tracker.sessionsCount)
        leave()
        comeBackAfter(3 * 3600)
        waitFor { tracker.sessionsCount == 2 }

        var clicks = 0
        // Two calls, but the block runs only once.
        repeat(2) { tracker.executeFirstClickOnce { clicks++ } }
        assertEquals(1, clicks)
    }

    @Test
    fun `the remote config reads the app's defaults, then the values fetched from the stand-in`() {
        val config = app.uiRemoteConfig
        assertFalse(config.showWorldTab())
        assertEquals(NearMePopupLocation.SHOW_INSIDE_NEAR_ME, config.showNearMePermission().popupLocation)
        assertEquals(emptyList<Any>(), config.getTooltips())

        CatalogStandIn.start()
        try {
            // Reruns the application's startup so the remote config fetches from the server just
            // started.
            app.onCreate()
            waitFor { app.uiRemoteConfig.showWorldTab() }
            assertEquals(NearMePopupLocation.AFTER_PLAY, app.uiRemoteConfig.showNearMePermission().popupLocation)
            assertEquals(1, app.uiRemoteConfig.getTooltips().size)
            assertTrue(logged("FirebaseAnalytics", "event FETCHED_REMOTE_CONFIG_DATA") >= 1)
        } finally {
            CatalogStandIn.stop()
        }
    }

    @Test
    fun `facebook goal events fire once at their thresholds, and not without the app's ids`() {
        // Called before the SDK has any ids; the single ADDED_TO_FAVORITES event counted below
        // shows this call created none.
        runBlocking { app.facebookGoalEvents.addedRadioToFavorites().join() }
        FacebookSdk.setApplicationId("1234567890")
        FacebookSdk.setClientToken("test-token")
        FacebookSdk.sdkInitialize(app)
        // Debug mode and the APP_EVENTS logging behavior make the SDK log each created event,
        // which is what the asserts count.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        val goals = FacebookGoalEvents(app, "1234567890", "test-token")
        // Five zapping checks, two favorites and three rising LTV values each yield exactly one
        // event below, so repeats past a goal add none.
        runBlocking {
            repeat(5) { goals.checkReachedFourZappings().join() }
            repeat(2) { goals.addedRadioToFavorites().join() }
            listOf(50_000L, 100_000L, 200_000L).forEach { goals.checkLtvReachedTenCents(it).join() }
        }
        val events = ShadowLog.getLogs().filter { "Created app event" in it.msg }
        assertEquals(1, events.count { "USER_ZAPPED_4_RADIOS" in it.msg })
        assertEquals(1, events.count { "ADDED_TO_FAVORITES" in it.msg })
        assertEquals(1, events.count { "LTV_REACHED_10_CENTS_USD" in it.msg })
    }

    @Test
    fun `opensignal collection follows the TCF consent to its vendor and purposes`() {
        // Before any consent is stored the wrapper answers null, neither on nor off.
        assertNull(OpenSignalWrapper.isCollectingData(app))
        // Writes TCF values as a CMP would: GDPR applies, the given purpose string, and a vendor
        // string of 1262 zeros followed by a single 1.
        fun tcf(purposes: String) = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", purposes)
            .putString("IABTCF_VendorConsents", "0".repeat(1262) + "1").commit()
        // The two purpose strings used here differ only in their tenth character, so that position
        // alone turns collection off.
        tcf("1000000101")
        OpenSignalUseCases.onGdprConsentChanged(app)
        assertEquals(true, OpenSignalWrapper.isCollectingData(app))
        assertTrue(OpensignalSdk.isDataCollectionEnabled())
        tcf("1000000100")
        OpenSignalUseCases.onGdprConsentChanged(app)
        assertEquals(false, OpenSignalWrapper.isCollectingData(app))
        assertFalse(OpensignalSdk.isDataCollectionEnabled())
    }
}
