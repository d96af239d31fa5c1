/*
 * Each getter opens the default SharedPreferences and returns one IAB TCF key, or null when the
 * key is absent or reading fails. getConsentString and isSubjectToGdpr prefer the TCF v2 TCString
 * and fall back to the older IABConsent_ keys when it is missing.
 */
package io.cyvonex.geolocation.helper.data

import android.content.Context
import android.text.TextUtils
import androidx.preference.PreferenceManager
import io.cyvonex.geolocation.helper.LogHelper

/**
 * Reads IAB consent values from the default SharedPreferences.
 */
object PreferenceDefaultHelper {

    fun getIABTCFTCString(context: Context): String? {
        // getString throws ClassCastException when the key holds a non-string value. The catch
        // turns that, and any other failure, into null, the same result as a missing key.
        return try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.getString("IABTCF_TCString", null)
        } catch (e: Exception) {
            null
        }
    }

    fun getIABTCFSpecialFeaturesOptIns(context: Context): String? {
        return try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.getString("IABTCF_SpecialFeaturesOptIns", null)
        } catch (e: Exception) {
            null
        }
    }

    fun getIABTCFPurposeConsents(context: Context): String? {
        return try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.getString("IABTCF_PurposeConsents", null)
        } catch (e: Exception) {
            null
        }
    }

    fun getIABTCFVendorConsents(context: Context): String? {
        return try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.getString("IABTCF_VendorConsents", null)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Unlike the getters above, this has no try/catch, so a wrongly typed value throws. It returns
     * null when neither key is set, and then logs the text null.
     */
    fun getConsentString(context: Context): String? {
        var consentString = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null)
        if (consentString != null) {
            LogHelper.d("IABTCF_TCString ", consentString)
        } else {
            consentString = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "IABConsent_ConsentString",
                null
            )
            LogHelper.d("Consent_String ", consentString.toString())
        }
        return consentString
    }

    fun isSubjectToGdpr(context: Context): Boolean {
        var subjectToGdpr: Boolean
        // When the TCString exists, a missing IABTCF_gdprApplies defaults to 1 and so counts as
        // subject to GDPR, while 0 means not subject.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null) != null) {
            subjectToGdpr = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "IABTCF_gdprApplies",
                1
            ) == 1
        } else {
            // Without a TCString, only the legacy value "1" counts, so an absent value or "0"
            // gives false.
            subjectToGdpr = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "IABConsent_SubjectToGDPR", null
            ) != null
            if (subjectToGdpr) {
                subjectToGdpr = TextUtils.equals(
                    PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "IABConsent_SubjectToGDPR", null
                    ), "1"
                )
            }
        }
        return subjectToGdpr
    }
}
