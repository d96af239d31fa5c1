// Stand-in for the AppLovin SDK's privacy settings (not served here): it keeps the user's consent in
// the app's preferences.
package com.applovin.sdk

import android.content.Context

object AppLovinPrivacySettings {
    private fun preferences(context: Context) = context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE)

    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        preferences(context).edit().putBoolean("has_user_consent", hasUserConsent).apply()
    }

    @JvmStatic
    fun hasUserConsent(context: Context) = preferences(context).getBoolean("has_user_consent", false)
}
