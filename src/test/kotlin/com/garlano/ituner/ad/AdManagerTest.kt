/*
 * Tests AdManager's banner, app-open, native and full-screen ads against the remote config served
 * by CatalogStandIn, which the companion starts once for the whole class. Tests first wait until
 * the remote values have arrived. They then either answer the consent form or switch to outside
 * the consent region with outsideConsentRegion, and set the session count directly through
 * preferences. Results are read from the view tree, from activities the app starts and from
 * FirebaseAnalytics log lines. Each test gets one lazily built activity, and the region flag is
 * restored to true after every test.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import cmp.ConsentPlatform
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.ituner.CatalogStandIn
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdView
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnList
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The ads, with the Remote Config values of the catalog stand-in (stubs/catalog/remote_config.json). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AdManagerTest {
    companion object {
        /**
         * Started once before any test so the remote config can be fetched at startup; stopped
         * after the last test.
         */
        @BeforeClass @JvmStatic
        fun startRemoteConfig() = CatalogStandIn.start()

        @AfterClass @JvmStatic
        fun stopRemoteConfig() = CatalogStandIn.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication
    /**
     * Lazy, so the activity is built only when a test first uses it, after any waiting at the top
     * of that test.
     */
    private val controller by lazy { Robolectric.buildActivity(Activity::class.java).setup() }
    private val activity: Activity get() = controller.get()

    /**
     * Up to 200 rounds of running the main looper and sleeping 25 ms, then an exception.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        error("condition not met")
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").count { text in it.msg }

    /** Outside the consent region, where ads need no answer. */
    private fun outsideConsentRegion() {
        ConsentPlatform.insideConsentRegion = false
        // Creating the ad manager after the flag change resolves consent with no form, and the
        // looper run lets that finish.
        AdManager.onCreate(activity)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Writes the session count straight into preferences so the ad rules see that many sessions.
     */
    private fun sessions(count: Int) = PreferencesHelpers.setIntSetting(app, R.string.pref_key_other_sessions_count, count)

    @After
    fun region() {
        ConsentPlatform.insideConsentRegion = true
    }

    @Test
    fun `the banner loads into its container after consent, and never for a paid user`() {
        val container = FrameLayout(activity)
        // While paid, neither the consent preload starts nor a banner loads.
        AppSettingsManager.setPaid(true)
        AdManager.onCreate(activity)
        // onStart is not called again later, so the banner that appears after the answer lands in
        // this same container.
        AdManager.onStart(activity, container)
        ShadowLooper.idleMainLooper()
        assertEquals(AdsConsent.PreloadState.NONE, app.adsConsent.preloadState)
        assertEquals(0, container.childCount)

        AppSettingsManager.setPaid(false)
        AdManager.onCreate(activity)
        ShadowLooper.idleMainLooper()
        assertEquals(0, container.childCount)
        app.adsConsent.loadAndShowConsentPopup(activity, false)
        // A negative answer is enough for the banner to load.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        val banner = container.getChildAt(0) as AdView
        // In the test environment the loaded banner's first child is a TextView reading Ad.
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text)
    }

    @Test
    fun `back from the background the app-open ad shows from the remote-configured session on`() {
        waitFor { AdManager.getAppOpenParameters() != null }
        assertEquals(AppOpenParameters(3, 2), AdManager.getAppOpenParameters())
        outsideConsentRegion()
        waitFor { app.appUsageTrackerModule.sessionsCount == 1 }
        // Sets the session count, preloads an app-open ad, sends the activity to the background,
        // waits for the exit to be recorded and brings it back; returns true when an AdActivity
        // was started.
        fun backFromBackground(sessions: Int): Boolean {
            sessions(sessions)
            AdManager.preloadAppOpen()
            controller.pause().stop()
            waitFor { app.appUsageTrackerModule.lastExitedAppTimestamp > 0 }
            controller.restart()
            AdManager.onStart(activity, null)
            return shadowOf(activity).nextStartedActivity?.component?.className == AdActivity::class.java.name
        }
        // At session 1 no app-open ad shows; at session 2 one does.
        assertFalse(backFromBackground(1))
        assertTrue(backFromBackground(2))
    }

    @Test
    fun `native ads take their place in a list at the remote-configured interval`() {
        // Waits for the remote interval of 15 to replace the default before the adapter is built.
        waitFor { app.uiRemoteConfig.getAdapterAdInterval().getInterval() == 15 }
        outsideConsentRegion()
        sessions(1)
        val adapter = object : ContentNativeAdsAdapter() {
            override fun injectNativeAds(context: Context, items: List<Any>) =
                injectAdsOnList({ AdvancedNativeAd(context) }, items, 1, app.uiRemoteConfig.getAdapterAdInterval().getInterval())
            override fun getAdSpanSize(resources: Resources) = 1
            override fun getContentSpanSize(resources: Resources) = 1
            override fun getContentViewType(position: Int) = 1
            override fun getContentViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) = false
            override fun onContentItemsChanged() {}
        }
        adapter.setItems(activity, (1..20).toList())
        // With 20 items and an interval of 15: index 0 is item 1 and index 1 the first ad. Indices
        // 2 to 16 hold items 2 to 16, fifteen items, and index 17 holds the second ad.
        assertEquals(listOf(1, 17), adapter.itemsUnion.indices.filter { adapter.itemsUnion[it] is ItemNativeAdUnion.NativeAd })

        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(1))
        // Binding the ad row moves the ad view into the holder's ad_container and loads it once
        // the looper has run.
        adapter.onBindViewHolder(holder, 1)
        ShadowLooper.idleMainLooper()
        val ad = (adapter.itemsUnion[1] as ItemNativeAdUnion.NativeAd).nativeAd
        assertEquals(holder.itemView.findViewById<View>(com.tordato.countryradios.R.id.ad_container), ad.parent)
        assertEquals(1, ad.childCount)
        // Right after loading, the ad does not ask to reload.
        assertFalse(ad.canReload())
    }

    @Test
    fun `a full-screen ad closes itself after the remote-configured seconds`() {
        waitFor { app.autoCloseSeconds == 15L }
        val ad = Robolectric.buildActivity(AdActivity::class.java).setup()
        // Advances the main looper clock 14 seconds, one short of the 15 configured, so the ad
        // must still be open.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS)
        assertFalse(ad.get().isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(ad.get().isFinishing)
        ad.destroy()
        // Exactly one auto-close event reaches the analytics log.
        assertEquals(1, logged("event MONITOR_INTERSTITIAL_AUTO_CLOSED"))
    }

    @Test
    fun `interstitials and sessions reach the analytics user properties as ratios`() {
        waitFor { AdManager.getAppOpenParameters() != null }
        outsideConsentRegion()
        waitFor { app.appUsageTrackerModule.sessionsCount == 1 }
        AdManager.preloadAppOpen()
        ShadowLooper.idleMainLooper()
        // Shows the preloaded app-open ad; the AdActivity it starts is run through its lifecycle
        // so it counts as one seen interstitial.
        assertTrue(AdManager.showAppOpen(activity, false))
        Robolectric.buildActivity(AdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().pause().stop().destroy()
        assertEquals(1, logged("event ADS_SAW_INTERSTITIAL"))

        controller.pause().stop()
        waitFor { app.appUsageTrackerModule.lastExitedAppTimestamp > 0 }
        // Backdates the last exit by three hours so the restart counts as a new session.
        PreferencesHelpers.setLongSetting(app, R.string.pref_key_other_last_left_app_at, System.currentTimeMillis() / 1000 - 3 * 3600)
        controller.restart()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // The second session reaches the ratio preference, read under its raw key.
        waitFor { preferences.getLong("pref_ads_ratio_total_sessions", 0) == 2L }
        // Rerunning startup reports the user properties: 1 interstitial over 2 sessions is 0.5,
        // which falls in the 0.50 to 0.74 range.
        app.onCreate()
        assertEquals(1, logged("user property interstitials_count=1"))
        assertEquals(1, logged("user property interstitials_rate=0.50 to 0.74"))
    }
}
