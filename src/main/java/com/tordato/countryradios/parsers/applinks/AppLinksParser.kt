package com.tordato.countryradios.parsers.applinks

import android.net.Uri
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.parsers.model.AppProxyAction

/**
 * Links into the app, with its own scheme or http/https, on the host of the app_links_host
 * setting: /podcasts, /locals, /home or /home/TAB_KEY, /radio/ID (?favorite=true to offer adding
 * it to favorites), /podcast/ID, /premium. SplashActivity's intent filters take these.
 */
object AppLinksParser {
    const val SCHEME = "countryradios"

    fun parse(uri: Uri): AppProxyAction? {
        // Schemes are compared lowercased, so "HTTPS" or "CountryRadios" match; a link without a
        // scheme is never handled.
        val scheme = uri.scheme?.lowercase()
        if (scheme != SCHEME && scheme != "http" && scheme != "https") return null
        val host = MyApplication.getInstance().getString(R.string.app_links_host)
        // The host is compared ignoring case; a link without a host never matches.
        if (!host.equals(uri.host, ignoreCase = true)) return null
        val segments = uri.pathSegments
        // At most an action and an id: /radio/12 passes, /radio/12/x gives no action.
        if (segments.size > 2) return null
        return AppProxyAction.of(segments.getOrNull(0), segments.getOrNull(1), uri.getQueryParameter("favorite"))
    }
}
