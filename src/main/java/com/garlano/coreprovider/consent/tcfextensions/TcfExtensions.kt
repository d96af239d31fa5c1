/*
 * Checks the shape and version of an Additional Consent string, then hands its two id lists to the
 * version 2 decoder.
 */
package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentV2

object TcfExtensions {
    /**
     * Google's Additional Consent string, "2~consented.ids~dv.disclosed.ids"; null for another
     * version or form.
     */
    fun decodeGoogleAdditionalConsent(addtlConsent: String): TcfGoogleAdditionalConsent? {
        // Example: "2~1.35~dv.5" splits into three parts with version 2, so decode gets "1.35" and
        // "dv.5"; "1~1.35" gives null.
        val parts = addtlConsent.split("~")
        return if (parts.size == 3 && parts[0] == "2") TcfGoogleAdditionalConsentV2.decode(parts[1], parts[2]) else null
    }
}
