/*
 * Holds two lists of provider IDs and answers membership checks against them; instances can only
 * be made through decode.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

class TcfGoogleAdditionalConsentV2 private constructor(
    private val userConsentedAtpProviders: List<String>,
    private val disclosedAtpProviders: List<String>,
) : TcfGoogleAdditionalConsent {
    override fun hasUserConsented(providerId: String) = userConsentedAtpProviders.contains(providerId)

    override fun wasDisclosed(providerId: String) =
        disclosedAtpProviders.contains(providerId) || userConsentedAtpProviders.contains(providerId)

    companion object {
        // The consented text is split on dots as it is, with no prefix removed.
        fun decode(consented: String, disclosed: String): TcfGoogleAdditionalConsentV2 {
            val consentedVendors = consented.split(".")
            // Keeps the text after the first "dv." (the whole string if that prefix is absent) and
            // splits it on dots, so "dv.5.9" gives 5 and 9; an empty remainder gives no providers.
            val disclosedVendors = disclosed.substringAfter("dv.").run {
                when {
                    isNotEmpty() -> split(".")
                    else -> emptyList()
                }
            }
            return TcfGoogleAdditionalConsentV2(consentedVendors, disclosedVendors)
        }
    }
}
