/*
 * Checks three entry paths under Robolectric. Deep links and push extras are parsed into
 * AppProxyAction values, and the manifest's intent filters must route exactly the accepted links
 * to the splash activity. RemoteSurveyDialog must load the page named by a survey link's last path
 * segment. AppRaterUtils must offer the rater only once enough sessions and plays are counted, and
 * must stop offering it after the user agrees to rate. The rater test works on the application's
 * own usage tracker, so its counts start from the session the app records on start-up.
 */
package com.tordato.countryradios

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.garlano.ituner.application.AppSettingsManager
import com.tordato.countryradios.common.AppRaterUtils
import com.tordato.countryradios.parsers.applinks.AppLinksParser
import com.tordato.countryradios.parsers.messaging.RemoteNotificationParser
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.screens.rater.RaterActivity
import com.tordato.countryradios.screens.survey.RemoteSurveyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LinksSurveyRaterTest {
    /**
     * Cast for access to appUsageTrackerModule.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication

    @Test
    fun `links and push extras parse to their actions, the splash takes the links, and anything else is none`() {
        // Links are built from the host in resources, so the test follows whatever host the app is
        // configured with.
        val host = app.getString(R.string.app_links_host)
        val links = mapOf(
            "countryradios://$host/podcasts" to AppProxyAction.MenuPodcasts,
            "https://$host/locals" to AppProxyAction.MenuStationsOrLocals,
            "http://$host/home" to AppProxyAction.OpenHomeTab(null),
            "https://$host/home/NEAR_ME" to AppProxyAction.OpenHomeTab("NEAR_ME"),
            "countryradios://$host/radio/42" to AppProxyAction.PlayRadio(42, addFavorite = false),
            "https://$host/radio/42?favorite=true" to AppProxyAction.PlayRadio(42, addFavorite = true),
            "https://$host/podcast/7" to AppProxyAction.ShowPodcastEpisodes(7),
            "countryradios://$host/premium" to AppProxyAction.PresentBuyPro,
        )
        val splash = "com.tordato.countryradios.screens.splash.SplashActivity"
        // Lists the activities that answer a browser's view intent for the link, as declared in
        // the manifest.
        fun opens(link: String) = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0
        ).map { it.activityInfo.name }
        for ((link, action) in links) {
            // The link is passed as the message, so a failure names it.
            assertEquals(link, action, AppLinksParser.parse(Uri.parse(link)))
            assertEquals(link, listOf(splash), opens(link))
        }
        // The manifest routes the survey scheme to the splash, yet AppLinksParser returns null for
        // it below.
        assertEquals(listOf(splash), opens("survey://open/page"))
        // An unknown path, an extra segment, another host or another scheme: neither the parser
        // nor the manifest accepts these.
        for (link in listOf("https://$host/stations", "https://$host/premium/1", "https://elsewhere.example/podcasts", "ftp://$host/podcasts")) {
            assertNull(link, AppLinksParser.parse(Uri.parse(link)))
            assertEquals(link, emptyList<String>(), opens(link))
        }
        // The manifest accepts these, but the parser rejects them because the id is missing or not
        // a number.
        for (link in listOf("https://$host/radio/abc", "https://$host/radio/", "https://$host/podcast/7x", "survey://open/page")) {
            assertNull(link, AppLinksParser.parse(Uri.parse(link)))
        }

        // Push extras carry ids and the favorite flag as strings. A non-numeric or missing id
        // yields null, and so do extras with no action.
        val pushes = mapOf(
            bundleOf("action" to "podcasts") to AppProxyAction.MenuPodcasts,
            bundleOf("action" to "locals") to AppProxyAction.MenuStationsOrLocals,
            bundleOf("action" to "home", "id" to "COUNTRY_TOP") to AppProxyAction.OpenHomeTab("COUNTRY_TOP"),
            bundleOf("action" to "radio", "id" to "42", "favorite" to "true") to AppProxyAction.PlayRadio(42, addFavorite = true),
            bundleOf("action" to "podcast", "id" to "7") to AppProxyAction.ShowPodcastEpisodes(7),
            bundleOf("action" to "premium") to AppProxyAction.PresentBuyPro,
            bundleOf("action" to "podcast", "id" to "x") to null,
            bundleOf("action" to "radio") to null,
            bundleOf("com.tordato.recentcontent.EXTRA_ITEM_POSITION" to 1) to null,
        )
        for ((extras, action) in pushes) assertEquals(extras.toString(), action, RemoteNotificationParser.parseLaunchActivity(extras))
    }

    @Test
    fun `a survey link's page loads in the survey dialog`() {
        val page = "http://127.0.0.1:18089/survey.html"
        // Encoding puts the whole page URL into one path segment, and lastPathSegment decodes it,
        // so segment equals page.
        val segment = Uri.parse("survey://open/" + Uri.encode(page)).lastPathSegment!!
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RemoteSurveyDialog.newInstance(segment).show(activity.supportFragmentManager, "REMOTE_SURVEY")
        // show commits the fragment asynchronously; idling runs the commit.
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("REMOTE_SURVEY") as RemoteSurveyDialog
        val webView = dialog.requireDialog().findViewById<WebView>(R.id.webview)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        dialog.requireDialog().findViewById<View>(R.id.close_button).performClick()
        // Runs the dismissal so that the fragment has been removed before the lookup.
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("REMOTE_SURVEY"))
    }

    @Test
    fun `the rater is offered after the counted plays, and answering rate opens the store and ends the offers`() {
        val tracker = app.appUsageTrackerModule
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Waits up to 200 rounds for the tracker to count the app's first session.
        repeat(200) { if (tracker.sessionsCount == 1) return@repeat; ShadowLooper.idleMainLooper(); Thread.sleep(25) }
        assertEquals(1, tracker.sessionsCount)
        // Session start times are in seconds.
        fun newSessions(count: Int) = repeat(count) { tracker.sessionStarted(System.currentTimeMillis() / 1000) }
        // A successful play: the media service counts it, then MainActivity asks the rater.
        fun played(): Boolean { tracker.incrementRaterSuccessfulPlayCount(); return AppRaterUtils.showRater(host) }

        // With one session, none of plays 1 to 5 offers the rater. any stops at the first true,
        // but since all are false, all five are counted.
        assertFalse((1..5).any { played() })
        newSessions(2)
        // With three sessions, plays 6 to 9 give false, false, true, false: the offer comes once.
        // List runs all four calls.
        assertEquals(listOf(false, false, true, false), List(4) { played() })
        val raterIntent = shadowOf(host).nextStartedActivity
        assertEquals(RaterActivity::class.java.name, raterIntent.component?.className)
        // Only one activity is started per offer.
        assertNull(shadowOf(host).nextStartedActivity)

        // Registers an activity for the store's view intent so the package manager can resolve it.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse(AppSettingsManager.getAppStoreUrl()))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store.app"; name = "store.app.Details" }
        })
        val rater = Robolectric.buildActivity(RaterActivity::class.java, raterIntent).setup().get()
        // The rater shows one step at a time in R.id.container; answering yes on two steps leads
        // to the store.
        repeat(2) {
            val step = rater.supportFragmentManager.findFragmentById(R.id.container)!!
            step.requireView().findViewById<View>(R.id.tv_rater_yes).performClick()
            ShadowLooper.idleMainLooper()
        }
        val opened = shadowOf(rater).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.tordato.countryradios", opened.dataString)
        // Opening the store also finishes the rater.
        assertTrue(rater.isFinishing)

        newSessions(6)
        // After agreeing to rate, further sessions and plays never offer the rater again.
        assertFalse((1..5).any { played() })
    }
}
