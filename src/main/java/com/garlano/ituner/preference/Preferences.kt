/*
 * Reads and writes app-wide settings through PreferencesHelpers, using the application singleton's
 * context and database session. The default country code is resolved lazily. It is computed once
 * from the last known location or the device locale, stored, and then served from storage until a
 * refresh is forced. The device and push tokens are plain stored strings.
 */
package com.garlano.ituner.preference

import com.garlano.ituner.MyApplication
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import java.util.Locale

object Preferences {
    private val application: MyApplication
        get() = MyApplication.getInstance()

    fun getDefaultCountryCode(): String = getDefaultCountryCode(false)
    fun recalcDefaultCountryCode() {
        getDefaultCountryCode(true)
    }

    /**
     * A stored code is returned as is unless refresh is true. Otherwise the code is recomputed,
     * saved through setDefaultCountryCode, and returned. recalcDefaultCountryCode is this path
     * with its result dropped.
     */
    fun getDefaultCountryCode(refresh: Boolean): String {
        val ctx = application.applicationContext
        var res = PreferencesHelpers.getStringSetting(ctx, R.string.pref_key_default_country, null)
        val daoSession = application.daoSession
        if (res == null || refresh) {
            var defaultCountryCode: String? = null

            // Get country code from the last known location
            val lastLoc = MytunerLocationManager.getLastLocationAnySource()
            var countryQueryRes: Country? = null
            // The locale is consulted only when there is no location at all. If a location exists
            // but getClosestCountry finds nothing, the locale is skipped and the US fallback is
            // used.
            if (lastLoc != null) {
                countryQueryRes = Country.getClosestCountry(
                    daoSession,
                    UserLocation(lastLoc.latitude, lastLoc.longitude)
                )
                if (countryQueryRes != null) {
                    defaultCountryCode = countryQueryRes.code
                }
            } else {
                // No location: get country code from user phone config
                val localeCountryCode = ctx.resources.configuration.locale.country
                    .lowercase()
                countryQueryRes = Country.getByCountryCode(daoSession, localeCountryCode)
                if (countryQueryRes != null) {
                    defaultCountryCode = countryQueryRes.code
                }
            }

            // Nothing found? Fall back to the US
            if (defaultCountryCode == null) {
                // Locale.US.country is "US", so the stored fallback is "us", matching the
                // lowercase codes used elsewhere.
                defaultCountryCode = Locale.US.country.lowercase()
            }
            setDefaultCountryCode(defaultCountryCode)
            res = defaultCountryCode
        }
        // res is non-null here, because the branch above assigns it whenever it was null.
        return res!!
    }

    fun setDefaultCountryCode(countryCode: String?) {
        PreferencesHelpers.setStringSetting(
            application.applicationContext,
            R.string.pref_key_default_country,
            countryCode
        )
    }

    /**
     * Throws if the stored code has no matching Country row, for example when the catalog lacks
     * the fallback "us".
     */
    fun getDefaultCountry(): Country {
        return Country.getByCountryCode(application.daoSession, getDefaultCountryCode(false))
            ?: throw NullPointerException("Country default can't be null!")
    }

    fun getDeviceToken(): String {
        return PreferencesHelpers.getStringSetting(
            application.applicationContext,
            R.string.pref_key_other_device_token
        )
    }

    fun setDeviceToken(value: String?) {
        // A null or empty token is ignored, so this method cannot clear a stored token, unlike
        // setPushToken, which passes null through.
        if (value.isNullOrEmpty()) return
        PreferencesHelpers.setStringSetting(
            application.applicationContext,
            R.string.pref_key_other_device_token,
            value
        )
    }

    fun getPushToken(): String? {
        return PreferencesHelpers.getStringSetting(
            application.applicationContext,
            R.string.pref_key_push_token
        )
    }

    fun setPushToken(value: String?) {
        PreferencesHelpers.setStringSetting(
            application.applicationContext,
            R.string.pref_key_push_token,
            value
        )
    }
}
