/*
 * Fills in the dynamic preference entries in onCreatePreferences: countries from the database,
 * alarm stations from favorites and recents, an alarm time picker, and entries whose visibility
 * depends on the free version or the consent region. It listens for shared preference changes only
 * between onResume and onPause. When the alarm switch or time changes, it reschedules the alarm.
 * When the country changes, it records which Locals screen was open and then recreates the
 * activity with a cleared view model store. That record enables the Back callback when the
 * fragment resumes in the new activity.
 */
package com.tordato.countryradios.screens.preferences

import android.app.TimePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.format.DateFormat
import androidx.activity.OnBackPressedCallback
import androidx.annotation.XmlRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment
import java.util.Calendar

/**
 * The settings screen, on the preference XML of [ARG_PREFERENCES_RES] (R.xml.preferences by
 * default): the entries that a resource holds are filled in and joined here. A change of the alarm
 * settings schedules the alarm again; a change of the country starts the main screen anew.
 */
class PreferencesFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        const val ARG_PREFERENCES_RES = "ARG_PREFERENCES_RES"
        private const val ARG_LOCALS_SCREEN = "ARG_LOCALS_SCREEN"

        fun newInstance(@XmlRes preferencesRes: Int): Fragment =
            PreferencesFragment().apply { arguments = bundleOf(ARG_PREFERENCES_RES to preferencesRes) }
    }

    private val application get() = MyApplication.getInstance()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // arguments is null for a fragment created without newInstance, and then R.xml.preferences
        // is used.
        setPreferencesFromResource(arguments?.getInt(ARG_PREFERENCES_RES) ?: R.xml.preferences, rootKey)

        find<ListPreference>(R.string.pref_key_default_country)?.apply {
            // Each entry shows a country name and stores its code; the current default country is
            // preselected by value.
            val countries = Country.getAll(application.daoSession)
            entries = countries.map { it.name }.toTypedArray()
            entryValues = countries.map { it.code }.toTypedArray()
            value = Preferences.getDefaultCountryCode()
        }
        find<ListPreference>(R.string.pref_key_alarm_radio)?.apply {
            val userContent = UserContentRepository()
            // Combines the radio ids of favorites with those of radio recents and drops
            // duplicates; for example, favorites [3, 5] and recents [5, 8] give [3, 5, 8].
            val ids = (userContent.getFavorites().mapNotNull { it.radioId } +
                userContent.getRecents().filterIsInstance<MediaServiceMediaId.RadioId>().map { it.radioId }).distinct()
            val stations = Radio.getAllForIdsSorted(application.daoSession, ids)
            entries = stations.map { it.name }.toTypedArray()
            // ListPreference stores strings, so each station id is saved as its decimal text.
            entryValues = stations.map { it.objectId.toString() }.toTypedArray()
        }
        find<Preference>(R.string.pref_key_alarm_time)?.apply {
            summary = formatAlarmTime()
            setOnPreferenceClickListener {
                val time = AlarmReceiver.getAlarmTime(requireContext())
                // The picked time is stored as minutes of the day; for example, 18:45 is stored as
                // 1125. That write reaches onSharedPreferenceChanged, which updates the summary
                // and reschedules the alarm.
                TimePickerDialog(requireContext(), { _, hour, minute ->
                    PreferencesHelpers.setIntSetting(requireContext(), R.string.pref_key_alarm_time, hour * 60 + minute)
                }, time / 60, time % 60, DateFormat.is24HourFormat(requireContext())).show()
                true
            }
        }
        find<Preference>(R.string.pref_key_buy_pro)?.apply {
            isVisible = AppSettingsManager.isFree()
            setOnPreferenceClickListener {
                BuyPremiumFragment().show(parentFragmentManager, null)
                true
            }
        }
        find<Preference>(R.string.pref_key_consent_sdk)?.apply {
            isVisible = application.adsConsent.isUserInsideConsentRegion()
            setOnPreferenceClickListener {
                application.adsConsent.loadAndShowConsentPopup(requireActivity(), false)
                true
            }
        }
    }

    /** After a country change, Back from the settings leaves Locals' old screen for Locals, chosen anew. */
    private val backToLocals = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Pops the recorded Locals screen and everything above it, then opens the Locals tab
            // anew.
            findNavController().popBackStack(requireArguments().getInt(ARG_LOCALS_SCREEN), true)
            findNavController().navigate(R.id.tab_locals)
        }
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        // A non-zero id means a country change recorded a Locals screen before the activity was
        // recreated; getInt gives 0 when nothing was recorded.
        if (requireArguments().getInt(ARG_LOCALS_SCREEN) != 0) requireActivity().onBackPressedDispatcher.addCallback(backToLocals)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        // Removed on every pause and added again on the next resume that qualifies, so it is
        // active only while this screen is in front.
        backToLocals.remove()
        super.onPause()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The summary is refreshed here rather than in the picker callback, so any change to the
        // stored time updates it.
        if (key == getString(R.string.pref_key_alarm_time)) find<Preference>(R.string.pref_key_alarm_time)?.summary = formatAlarmTime()
        if (key == getString(R.string.pref_key_alarm) || key == getString(R.string.pref_key_alarm_time)) {
            AlarmReceiver.schedule(requireContext())
        }
        // The screens' content is the default country's: the main screen starts anew, as at a start,
        // with view models that load the new country's content and the screens it showed, apart from
        // Locals' screen, which was chosen for the old country (see backToLocals).
        if (key == getString(R.string.pref_key_default_country)) requireActivity().run {
            // The last Locals destination on the back stack, if there is one, is kept in the
            // fragment's arguments so it survives recreate.
            findNavController().currentBackStack.value.lastOrNull { it.destination.id in listOf(R.id.tab_locals_regions, R.id.tab_locals_near_me) }
                ?.let { requireArguments().putInt(ARG_LOCALS_SCREEN, it.destination.id) }
            // Posted so that recreate runs after this listener returns. Clearing viewModelStore
            // first makes the recreated activity build new view models instead of reusing the old
            // country's.
            window.decorView.post {
                viewModelStore.clear()
                recreate()
            }
        }
    }

    /**
     * Looks up a preference by the string resource holding its key. It returns null when the
     * current XML lacks that key, which is why each use above is null-safe.
     */
    private fun <T : Preference> find(key: Int): T? = findPreference(getString(key))

    private fun formatAlarmTime(): String {
        val time = AlarmReceiver.getAlarmTime(requireContext())
        val at = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, time / 60)
            set(Calendar.MINUTE, time % 60)
        }
        // Follows the device's 12- or 24-hour setting; for example, 420 shows as 7:00 AM or as
        // 07:00.
        return DateFormat.getTimeFormat(requireContext()).format(at.time)
    }
}
