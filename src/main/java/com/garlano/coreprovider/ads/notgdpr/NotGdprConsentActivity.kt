/*
 * Shows a single dialog with the personalised-ads question over an activity that has no layout of
 * its own. Either button records the answer through AdsConsent and then finishes, while a cancel
 * finishes without recording anything. Other code starts it with the intent built in the
 * companion.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlano.coreprovider.R
import com.garlano.coreprovider.consent.AdsConsent

/** Asks users outside the GDPR region whether ads may be personalised, and passes the answer on. */
class NotGdprConsentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setMessage(R.string.not_gdpr_consent_message)
            .setPositiveButton(R.string.not_gdpr_consent_accept) { _, _ -> answer(true) }
            .setNegativeButton(R.string.not_gdpr_consent_reject) { _, _ -> answer(false) }
            .setOnCancelListener { finish() }
            .show()
    }

    /**
     * The answer is handed to AdsConsent before the activity closes.
     */
    private fun answer(consented: Boolean) {
        AdsConsent.instance.changeConsentForNotGdprUsers(consented)
        finish()
    }

    companion object {
        /**
         * The intent carries no extras, since the activity reads none.
         */
        fun intent(context: Context) = Intent(context, NotGdprConsentActivity::class.java)
    }
}
