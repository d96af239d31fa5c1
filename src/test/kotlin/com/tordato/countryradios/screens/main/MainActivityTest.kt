/*
 * Checks the main activity under Robolectric: the bottom bar and Back, view links, push extras,
 * the survey dialog, the suggestion notification, the session tooltip and the consent dialogs.
 * Each test starts the DeviceHost, grants notifications and launches through it, with intents
 * built by link or from the launcher intent. Results are read from the navigation destination, the
 * media controller, Robolectric shadows of dialogs, alarms, notifications and permissions, and
 * from stored settings. Tests that turn off the consent region leave it to the teardown to turn it
 * back on.
 */
package com.tordato.countryradios.screens.main

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import cmp.ConsentPlatform
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.HostFusedLocation
import com.tordato.countryradios.R
import com.tordato.countryradios.notifications.recentcontent.RecentContentNotificationBuilder
import androidx.preference.PreferenceManager
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.screens.common.tooltips.TooltipUtils
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningDialog
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningRemote
import com.tordato.countryradios.screens.survey.RemoteSurveyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class, HostFusedLocation::class])
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val device = DeviceHost()
    private val main get() = device.top as MainActivity
    private val bottomBar get() = main.findViewById<BottomNavigationView>(R.id.cr_bottombar)
    private val destination get() = main.findNavController(R.id.nav_host_fragment).currentDestination?.id
    /**
     * The host of the app's links, read from resources so the link URIs match what the app
     * registers.
     */
    private val host get() = app.getString(R.string.app_links_host)

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopDevice() {
        device.stop()
        // The consent region is a static flag, so it is set back to true here or a test that
        // clears it would change the ones after it.
        ConsentPlatform.insideConsentRegion = true
    }

    /**
     * Targets the launcher activity's class, so a link reaches the app the way an outside view
     * intent would.
     */
    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(app, device.launcherIntent().component!!.className)

    @Test
    fun `the launcher reaches the main screen with the bottom bar on home, and asks for consent`() {
        device.launch()

        assertEquals(listOf(R.id.tab_nationals, R.id.tab_locals, R.id.tab_world, R.id.tab_favorites, R.id.tab_podcasts),
            (0 until bottomBar.menu.size()).map { bottomBar.menu.getItem(it).itemId })
        assertEquals(R.id.tab_nationals, destination)
        // Inside the consent region, the consent platform's form.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun `each bottom item opens its destination and Back returns home, then leaves`() {
        device.launch()
        // Closes the consent dialog shown at launch so the bottom bar can be used.
        device.tap("Accept")
        // Locals go on to the regions, as the stand-in's country has regions.
        for ((tab, shown) in listOf(R.id.tab_locals to R.id.tab_locals_regions, R.id.tab_world to R.id.tab_world,
                R.id.tab_favorites to R.id.tab_favorites, R.id.tab_podcasts to R.id.tab_podcasts)) {
            bottomBar.selectedItemId = tab
            device.settle(5)
            assertEquals(shown, destination)
        }
        device.back()
        assertEquals(R.id.tab_nationals, destination)
        // Kept before Back because main reads the top activity, which may change once this one
        // finishes.
        val activity = main
        device.back()
        // Back from home finishes the activity instead of going to another destination.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `a station link plays it and its snackbar adds it to the favorites, and later pushes open their podcasts`() {
        assertTrue(APISyncService.sync(app))
        // The favorite=true query is what makes the snackbar offer to add the station to the
        // favorites.
        device.launch(link("countryradios://$host/radio/1?favorite=true"))
        val controller = main.connection.getMediaController()
        device.waitFor { controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("Radio:1", controller!!.metadata.description.mediaId)

        // Yes on the snackbar adds the playing station to the favorites.
        device.tap("Yes")

        // getAllForIds returns a map keyed by id, so the station is taken out by its id of 1.
        val radio = Radio.getAllForIds(com.garlano.ituner.MyApplication.getInstance().daoSession, listOf(1L))[1L]!!
        assertTrue(UserContentRepository().isFavorite(radio))
        // After the play the remote config (the stand-in's AFTER_PLAY) asks for the location.
        device.waitFor { shadowOf(main).lastRequestedPermission != null }
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(main).lastRequestedPermission.requestedPermissions)

        // Pushes later in the run open what each names: a podcast, then another one.
        for ((id, name) in listOf("2" to "Bluegrass Hour", "1" to "Backroads Country Stories")) {
            // Push data arrives as launcher intent extras, with an action and an id for the
            // podcast to open.
            device.launch(device.launcherIntent().putExtras(bundleOf("action" to "podcast", "id" to id)))
            // The favorite prompt holds the podcast's name, so the screen is known to show the
            // podcast with that id.
            device.waitFor { app.getString(R.string.TRANS_FAVORITE_ADD_PROMPT, name) in device.texts() }
            assertEquals(app.resources.getIdentifier("podcastDetailFragment", "id", app.packageName), destination)
        }
    }

    @Test
    fun `push extras open the home tab they name, and a running main screen gets the next one`() {
        device.launch(device.launcherIntent().putExtras(bundleOf("action" to "home", "id" to "RECENTS")))
        // Taken once; the same view model is checked again after the second push.
        val viewModel = ViewModelProvider(main)[MainActivityViewModel::class.java]
        assertEquals(MainActivityViewModel.UserAction.DeeplinkSelectHomeTab("RECENTS"), viewModel.userActions.value)
        val first = main

        device.launch(device.launcherIntent().putExtras(bundleOf("action" to "home", "id" to "FAVORITES")))

        // The second push is delivered to the running activity rather than starting a new one.
        assertTrue(first === main)
        // Its action replaces the first in userActions on the same view model.
        assertEquals(MainActivityViewModel.UserAction.DeeplinkSelectHomeTab("FAVORITES"), viewModel.userActions.value)
    }

    @Test
    fun `a survey link opens the survey dialog on its page`() {
        device.launch(link("survey://open/http%3A%2F%2F127.0.0.1%3A18089%2Fsurvey.html"))

        val dialog = main.supportFragmentManager.findFragmentByTag("REMOTE_SURVEY") as RemoteSurveyDialog
        assertEquals("http://127.0.0.1:18089/survey.html", shadowOf(dialog.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun `the suggestion alarm posts the recent station, whose tap plays it, and nothing without recents`() {
        assertTrue(APISyncService.sync(app))
        device.launch()
        // Launch schedules the suggestion alarm; its saved intent is broadcast by hand to act as
        // the alarm firing.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val suggestion = { notifications.getNotification(RecentContentNotificationBuilder.NOTIFICATION_ID) }
        app.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        device.settle(20)
        // With no recents the broadcast posts no suggestion, even after twenty settles.
        assertNull(suggestion())

        // After station 2 is stored as recent, the same broadcast posts a suggestion titled with
        // the suggestions text.
        UserContentRepository().addRecent(MediaServiceMediaId.RadioId(2))
        app.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        device.waitFor { suggestion() != null }
        val notification: Notification = suggestion()
        assertEquals(app.getString(R.string.suggestions_title), notification.extras.getString(Notification.EXTRA_TITLE))

        // The big view is inflated into a throwaway layout so its first play button can be clicked
        // as a user would.
        notification.bigContentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.action_play_1).performClick()
        device.settle()
        device.waitFor { main.connection.getMediaController()?.metadata?.description?.mediaId == "Radio:2" }
    }

    @Test
    fun `the tooltip of the session shows once`() {
        // One earlier session stored before launch makes this run the second session, whose
        // tooltip is session_tooltip_2.
        PreferencesHelpers.setIntSetting(app, com.garlano.itunerlib.R.string.pref_key_other_sessions_count, 1)
        device.launch()
        // The stand-in's remote config points the second session at the podcasts tab.
        device.waitFor { "New: podcasts" in device.texts() }

        // Once shown, the tooltip is recorded and should not show again.
        assertFalse(TooltipUtils.shouldShowTooltip(app, "session_tooltip_2"))
    }

    @Test
    fun `outside the consent region the data-collection dialog shows, and closing it records the tops menu consent`() {
        // Outside the region the app's own data-collection dialog takes the place of the consent
        // platform's form.
        ConsentPlatform.insideConsentRegion = false
        device.launch()
        val dialog = main.supportFragmentManager.findFragmentByTag("DATA_COLLECTION_WARNING") as DataCollectionWarningDialog

        dialog.dismiss()
        device.settle(5)

        // Dismissing the dialog has to store both that the tops menu consent was answered and that
        // the dialog was shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tops_menu_consent_answered", false))
        assertTrue(DataCollectionWarningRemote.wasDialogDisplayed(app))
    }
}
