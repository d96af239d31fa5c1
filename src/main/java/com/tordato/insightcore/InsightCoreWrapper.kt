package com.tordato.insightcore

import com.insightcore.sdk.InsightCore

/** The app's side of the InsightCore SDK: hands on the user's answer to the consent form. */
object InsightCoreWrapper {
    /**
     * Passes the answer through unchanged; nothing is stored here.
     */
    fun onConsentFormAccepted(accepted: Boolean) = InsightCore.setUserConsent(accepted)
}
