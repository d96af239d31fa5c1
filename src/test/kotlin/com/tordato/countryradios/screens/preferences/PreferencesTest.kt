package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment
import com.tordato.countryradios.screens.main.MainActivity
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PreferencesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val device = DeviceHost()
    private val main get() = device.top as MainActivity
    private val destination get() = main.findNavController(R.id.nav_host_fragment).currentDestination?.id
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)

    @Before
    fun startDevice() = device.start()

    @After
    fun stopDevice() = device.stop()

    /** The settings screen, opened from the header's settings button. */
    private fun settings(): PreferenceFragmentCompat {
        device.launch()
        device.tap("btn_settings")
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
    }

    private fun PreferenceFragmentCompat.click(key: Int) {
        findPreference<Preference>(getString(key))!!.performClick()
        device.settle(5)
    }

    @Test
    fun `the settings button opens the settings, and Back returns home`() {
        settings()
        assertEquals(R.id.tab_preferences, destination)
        device.back()
        assertEquals(R.id.tab_nationals, destination)
    }

    @Test
    fun `the default country chosen in the settings changes the home's stations`() {
        assertTrue(APISyncService.sync(app))
        settings().click(R.string.pref_key_default_country)
        val countries = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        countries.performItemClick(null, (0 until countries.count).first { countries.getItemAtPosition(it) == "Canada" }, 0)
        device.settle(5)

        // The query of the home's top stations.
        assertEquals(listOf("Toronto Country", "Vancouver Rock", "Prairie Country", "Maritime Fiddle"),
            CountryContentRepository(GetLastLocationAny).getTopStations(10).map { it.name })
    }

    @Test
    fun `the buy-premium entry opens the premium dialog, which shows no price on the billing stand-in`() {
        val settings = settings()
        settings.click(R.string.pref_key_buy_pro)
        val root = settings.parentFragmentManager.fragments.filterIsInstance<BuyPremiumFragment>().single().requireView()
        repeat(100) { ShadowLooper.idleMainLooper(); if (root.findViewById<View>(R.id.tv_error_message).visibility != View.VISIBLE) Thread.sleep(20) }

        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tv_error_message).visibility)
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.cv_buy_app).visibility)
    }

    @Test
    fun `turning the alarm on in the alarm dialog schedules it at the chosen time, and off cancels it`() {
        val dialog = device.launch(SettingsDialogActivity.startIntent(app)) as SettingsDialogActivity
        val alarmSettings = dialog.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
        alarmSettings.click(R.string.pref_key_alarm)
        alarmSettings.click(R.string.pref_key_alarm_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(6, 45)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        device.settle(5)

        val at = Calendar.getInstance().apply { timeInMillis = alarmManager.nextAlarmClock!!.triggerTime }
        assertEquals(listOf(6, 45), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
        assertTrue(at.timeInMillis - System.currentTimeMillis() in 0..24 * 3_600_000L)
        assertEquals(1, shadowOf(alarmManager).scheduledAlarms.size)

        alarmSettings.click(R.string.pref_key_alarm)
        assertEquals(0, shadowOf(alarmManager).scheduledAlarms.size)
    }
}
