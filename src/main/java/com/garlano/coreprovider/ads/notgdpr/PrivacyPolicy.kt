package com.garlano.coreprovider.ads.notgdpr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.garlano.coreprovider.R

/** Opens the privacy policy and the terms of service in the browser. */
object PrivacyPolicy {
    fun showScreen(activity: Activity) = open(activity, R.string.privacy_policy_url)

    fun showTermsOfServiceScreen(activity: Activity) = open(activity, R.string.terms_of_service_url)

    /**
     * url is a string resource id, not the address itself. Without an app that handles
     * ACTION_VIEW, startActivity throws ActivityNotFoundException.
     */
    private fun open(activity: Activity, url: Int) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(url))))
}
