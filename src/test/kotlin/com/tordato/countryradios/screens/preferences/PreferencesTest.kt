package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garlano.ituner.CatalogStandIn
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment
import java.util.Calendar
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)
    private val alarms get() = shadowOf(alarmManager)

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = CatalogStandIn.start()

        @JvmStatic
        @AfterClass
        fun stopServer() = CatalogStandIn.stop()
    }

    private fun settings(): PreferenceFragmentCompat {
        val host = Robolectric.buildActivity(FragmentActivity::class.java)
        val activity = host.apply { get().setTheme(R.style.SettingsDayNightDialog) }.setup().get()
        val fragment = PreferencesFragment.newInstance(R.xml.preferences) as PreferenceFragmentCompat
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun PreferenceFragmentCompat.click(key: Int) {
        findPreference<Preference>(getString(key))!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun `the default country chosen in the settings changes the home's stations`() {
        assertTrue(APISyncService.sync(app))
        val home = CountryContentRepository(GetLastLocationAny)
        settings().click(R.string.pref_key_default_country)
        val countries = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val canada = (0 until countries.listView.count).first { countries.listView.getItemAtPosition(it) == "Canada" }
        countries.listView.performItemClick(null, canada, 0)
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Toronto Country", "Vancouver Rock", "Prairie Country", "Maritime Fiddle"), home.getTopStations(10).map { it.name })
    }

    @Test
    fun `the buy-premium entry opens the premium dialog, which shows no price on the billing stand-in`() {
        val settings = settings()
        settings.click(R.string.pref_key_buy_pro)
        val premium = settings.parentFragmentManager.fragments.filterIsInstance<BuyPremiumFragment>().single()
        val root = premium.requireView()
        repeat(100) { ShadowLooper.idleMainLooper(); if (root.findViewById<View>(R.id.tv_error_message).visibility != View.VISIBLE) Thread.sleep(20) }

        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tv_error_message).visibility)
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.cv_buy_app).visibility)
    }

    @Test
    fun `turning the alarm on in the alarm dialog schedules it at the chosen time, and off cancels it`() {
        val dialog = Robolectric.buildActivity(SettingsDialogActivity::class.java, SettingsDialogActivity.startIntent(app)).setup().get()
        val alarmSettings = dialog.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
        alarmSettings.click(R.string.pref_key_alarm)
        alarmSettings.click(R.string.pref_key_alarm_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(6, 45)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()

        val at = Calendar.getInstance().apply { timeInMillis = alarmManager.nextAlarmClock!!.triggerTime }
        assertEquals(listOf(6, 45), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
        assertTrue(at.timeInMillis - System.currentTimeMillis() in 0..24 * 3_600_000L)
        assertEquals(1, alarms.scheduledAlarms.size)

        alarmSettings.click(R.string.pref_key_alarm)
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
