package io.cyvonex.geolocation.helper.consent

import android.content.Context
import io.cyvonex.geolocation.helper.LogHelper
import io.cyvonex.geolocation.helper.data.PreferenceDefaultHelper

/**
 * helper for checking various consent strings
 */
object ConsentHelper {

    /**
     * check if we have the required IAB consent or not
     *
     * @param context Context used to access preferences
     * @return true if consent is given
     */
    fun checkConsentIAB(context: Context): Boolean {
        // Without a TCF v2 string, consent is always false. Legacy IAB strings are never consulted
        // here.
        return if (PreferenceDefaultHelper.getIABTCFTCString(context) != null) {
            checkConsentIABV2(context)
        } else {
            false
        }
    }

    /**
     * access shared preferences to check for given IAB strings
     */
    fun checkConsentIABV2(context: Context): Boolean {
        // All three preference values must be present, otherwise the result is false.
        if (PreferenceDefaultHelper.getIABTCFSpecialFeaturesOptIns(context) != null
            && PreferenceDefaultHelper.getIABTCFPurposeConsents(context) != null
            && PreferenceDefaultHelper.getIABTCFVendorConsents(context) != null
        ) {
            // The non-null assertions rely on the check above. Each value is read again, so a
            // concurrent preference change between the two reads could make one null.
            val iABTCFSpecialFeaturesOptIns = PreferenceDefaultHelper.getIABTCFSpecialFeaturesOptIns(context)!!
            val iABTCFPurposeConsents = PreferenceDefaultHelper.getIABTCFPurposeConsents(context)!!
            val iABTCFVendorConsents = PreferenceDefaultHelper.getIABTCFVendorConsents(context)!!

            LogHelper.d(
                "IABTCF_TCString ",
                "checkConsentIABV2 read iABTCFSpecialFeaturesOptIns value of $iABTCFSpecialFeaturesOptIns"
            )
            LogHelper.d(
                "IABTCF_TCString ",
                "checkConsentIABV2 read iABTCFPurposeConsents value of $iABTCFPurposeConsents"
            )
            LogHelper.d(
                "IABTCF_TCString ",
                "checkConsentIABV2 read iABTCFVendorConsents value of $iABTCFVendorConsents"
            )
            // The values read above are passed to the pure check so it can be tested without a
            // Context.
            return hasIABV2Consent(
                iABTCFSpecialFeaturesOptIns, iABTCFPurposeConsents, iABTCFVendorConsents
            )
        }
        return false
    }

    /**
     * check IABv2 strings for the special feature, a purpose and the vendor consent
     *
     * @param specialFeaturesOptin string for special features
     * @param purposeConsents string for purposes
     * @param vendorConsents string for vendor
     * @return true if all three are given
     */
    fun hasIABV2Consent(
        specialFeaturesOptin: String,
        purposeConsents: String,
        vendorConsents: String
    ): Boolean {
        // Requires the first special-feature flag to be '1'. An empty string fails.
        val specialFeaturesAllowed = specialFeaturesOptin.startsWith('1')
        // Passes if any single purpose is consented. It does not require a particular purpose.
        val purposeAllowed = purposeConsents.contains('1')
        // The vendor bit is read at index 680. The length check makes shorter strings return false
        // instead of throwing.
        val vendorAllowed = vendorConsents.length > 680 && vendorConsents[680] == '1'

        return specialFeaturesAllowed && purposeAllowed && vendorAllowed
    }
}
