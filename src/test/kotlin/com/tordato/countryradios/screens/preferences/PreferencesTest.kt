/*
 * Robolectric tests that drive the main activity into its settings screen and check what each
 * setting changes: the route back home, the stored default country and the screens that reload for
 * it, the premium dialog, and the alarm scheduled with the system AlarmManager. Each test gets a
 * fresh DeviceHost, started with notification permission before the test and stopped after it. The
 * settings helper launches, taps "Accept" and then the settings button, and finds the preference
 * screen as the nav host's primary navigation fragment. The click extension finds a preference by
 * its string key, clicks it and lets the device settle. Tests that need station data call
 * APISyncService.sync first and fail at once if it returns false.
 */
package com.tordato.countryradios.screens.preferences

import android.Manifest
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import androidx.navigation.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.HostFusedLocation
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.world.stationNames
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The fixed 360x640 dp screen and the four Host* shadows apply to every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class, HostFusedLocation::class])
class PreferencesTest {
    /**
     * These are getters, not stored values, so each read sees the current application, the
     * activity on top of the device and the destination at that moment; main throws a
     * ClassCastException if the top activity isn't MainActivity.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val device = DeviceHost()
    private val main get() = device.top as MainActivity
    /**
     * Holds the id of the nav host's current destination, or null when the controller has none;
     * tests compare it with tab destination ids.
     */
    private val destination get() = main.findNavController(R.id.nav_host_fragment).currentDestination?.id
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopDevice() = device.stop()

    /** The settings screen, opened from the header's settings button. */
    private fun settings(): PreferenceFragmentCompat {
        device.launch()
        device.tap("Accept")
        device.tap("btn_settings")
        // The !! fails the test if the nav host fragment is missing, and the cast fails if its
        // primary navigation fragment isn't a preference screen.
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
    }

    private fun PreferenceFragmentCompat.click(key: Int) {
        // An unknown key makes findPreference return null and the !! throw, so a wrong key fails
        // the test instead of clicking nothing; settling afterwards lets the click's effects land
        // before the caller asserts.
        findPreference<Preference>(getString(key))!!.performClick()
        device.settle(5)
    }

    @Test
    fun `the settings button opens the settings, and Back returns home`() {
        settings()
        assertEquals(R.id.tab_preferences, destination)
        device.back()
        // Back from the settings lands on the Nationals tab, the home destination.
        assertEquals(R.id.tab_nationals, destination)
    }

    @Test
    fun `a country chosen in the settings is stored, Locals choose their screen anew, and the home and world screens load again for it`() {
        assertTrue(APISyncService.sync(app))
        device.launch()
        device.tap("Accept")
        device.tap("tab_world")
        // With the default country, the world list contains the UK station "London Country Hour";
        // the assertions at the end check that it is gone once the UK becomes the app's country.
        device.waitFor { "London Country Hour" in main.stationNames(R.id.rv_list) }
        device.tap("tab_locals")
        // With the default country, Locals opens on its regions list.
        assertEquals(R.id.tab_locals_regions, destination)
        device.tap("btn_settings")

        device.tap("Country")
        device.tap("United Kingdom")
        // Picking United Kingdom stores the lowercase code "gb" as the default country.
        assertEquals("gb", Preferences.getDefaultCountryCode())
        device.back()

        // The United Kingdom has no regions: Locals show near me.
        assertEquals(R.id.tab_locals_near_me, destination)
        assertTrue("Use my location" in device.texts())
        device.tap("tab_nationals")
        device.waitFor { main.stationNames(R.id.rv_items).isNotEmpty() }
        val tabs = main.findViewById<TabLayout>(R.id.cr_home_tabs)
        // After the switch, the home tabs are only Top and Favorites, and Top lists the three UK
        // stations in this order.
        assertEquals(listOf("Top", "Favorites"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("London Country Hour", "British News", "Manchester Pop"), main.stationNames(R.id.rv_items))
        device.tap("tab_world")
        device.waitFor { main.stationNames(R.id.rv_list).isNotEmpty() }
        assertTrue("Golden State Country" in main.stationNames(R.id.rv_list))
        // World now holds a US station and none of the three UK ones, which shows that its list
        // was loaded again for the new country.
        assertTrue(main.stationNames(R.id.rv_list).none { it in listOf("London Country Hour", "British News", "Manchester Pop") })
    }

    @Test
    fun `the buy-premium entry opens the premium dialog, which shows no price on the billing stand-in and closes on Back`() {
        val settings = settings()
        settings.click(R.string.pref_key_buy_pro)
        // single() fails if no BuyPremiumFragment is attached, or more than one, and requireView()
        // fails if its view hasn't been created.
        val root = settings.parentFragmentManager.fragments.filterIsInstance<BuyPremiumFragment>().single().requireView()
        // Polls up to 100 times, turning the main looper each round and sleeping 20 ms while the
        // error message is still hidden, so the wait is about 100 × 20 ms = 2 seconds at most;
        // once the message shows, the remaining rounds only idle the looper.
        repeat(100) { ShadowLooper.idleMainLooper(); if (root.findViewById<View>(R.id.tv_error_message).visibility != View.VISIBLE) Thread.sleep(20) }

        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tv_error_message).visibility)
        // The buy card is INVISIBLE rather than GONE, so it keeps its space but offers nothing to
        // buy.
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.cv_buy_app).visibility)

        // Back closes the dialog on top, and only it.
        device.back()
        assertTrue(settings.parentFragmentManager.fragments.none { it is BuyPremiumFragment })
        // The settings screen is still the destination underneath the closed dialog.
        assertEquals(R.id.tab_preferences, destination)
    }

    @Test
    fun `turning the alarm on in the alarm dialog schedules it at the chosen time for the station picked, and off cancels it`() {
        assertTrue(APISyncService.sync(app))
        // Radio 3 is added to the recents, which is the list the alarm's station picker offers.
        UserContentRepository().addRecent(MediaServiceMediaId.RadioId(3))
        // The dialog activity is started directly from its own intent, without the main screen,
        // and its preferences are the fragment in R.id.container.
        val dialog = device.launch(SettingsDialogActivity.startIntent(app)) as SettingsDialogActivity
        val alarmSettings = dialog.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
        alarmSettings.click(R.string.pref_key_alarm)
        // The station is picked among the recents by a tap on its row, and shows as the summary.
        device.tap("Station")
        device.tap("Empire Country")
        // The chosen station is stored as its radio id in string form, "3", under the alarm radio
        // key.
        assertEquals("3", PreferencesHelpers.getStringSetting(app, R.string.pref_key_alarm_radio, null))
        assertTrue("Empire Country" in device.texts())
        alarmSettings.click(R.string.pref_key_alarm_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // The time picker opened by the alarm-time preference is the latest dialog; setting
            // 6:45 and pressing its positive button confirms that time as a user would.
            updateTime(6, 45)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        device.settle(5)

        // nextAlarmClock is null unless an alarm clock is set, so the !! also checks that one
        // exists; its trigger time is read back in the local calendar.
        val at = Calendar.getInstance().apply { timeInMillis = alarmManager.nextAlarmClock!!.triggerTime }
        assertEquals(listOf(6, 45), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
        // The trigger must fall within the next 24 × 3,600,000 ms = 86,400,000 ms; for example, at
        // 07:00 a 6:45 alarm goes to the next day, about 23 h 45 min ahead, which is still in
        // range.
        assertTrue(at.timeInMillis - System.currentTimeMillis() in 0..24 * 3_600_000L)
        // Exactly one alarm is pending after the alarm was turned on and its time was set.
        assertEquals(1, shadowOf(alarmManager).scheduledAlarms.size)

        alarmSettings.click(R.string.pref_key_alarm)
        // A second click on the alarm switch turns it off and leaves nothing scheduled.
        assertEquals(0, shadowOf(alarmManager).scheduledAlarms.size)
    }
}
