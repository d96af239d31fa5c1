package com.garlano.coreprovider.consent.iab

import android.content.Context
import androidx.preference.PreferenceManager

/** Reads the IAB TCF v2 answers that a CMP stores in the default SharedPreferences. */
object IABTCFUtils {
    // Store and access information, create and select personalised ads.
    private val PERSONALIZED_ADS_PURPOSES = listOf(1, 3, 4)

    /**
     * Values are read at each call, never cached here, so answers a CMP writes later are seen.
     * Personalised ads need purposes 1, 3 and 4 all consented.
     */
    private fun preferences(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /** Whether GDPR applies to the user; null until a CMP has told. */
    fun gdprApplies(context: Context): Boolean? =
        preferences(context).takeIf { it.contains("IABTCF_gdprApplies") }?.let { it.getInt("IABTCF_gdprApplies", 0) == 1 }

    /** The numbers (from 1) whose character in a TCF binary string is '1'. */
    private fun consented(bits: String?): Set<Int> =
        bits.orEmpty().withIndex().filter { it.value == '1' }.map { it.index + 1 }.toSet()

    /** Whether personalised ads may show; null where GDPR does not apply. */
    fun canShowPersonalizedAds(context: Context): Boolean? =
        if (gdprApplies(context) != true) null else getTcfPurposeConsents(context).containsAll(PERSONALIZED_ADS_PURPOSES)

    /**
     * Vendor ids are 1-based positions: "0101" gives {2, 4}. A missing string gives an empty set,
     * so the result is false.
     */
    fun hasConsentedToTcfVendor(context: Context, vendorId: Int): Boolean =
        vendorId in consented(preferences(context).getString("IABTCF_VendorConsents", null))

    /** The TCF purposes the user consented to. */
    fun getTcfPurposeConsents(context: Context): Set<Int> =
        consented(preferences(context).getString("IABTCF_PurposeConsents", null))
}
