package com.garlano.ituner.application

import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

/** Whether the user has bought the app (the billing module's pro state), and where the app is sold. */
object AppSettingsManager {
    private val application get() = MyApplication.getInstance()

    /**
     * Lets Java callers write AppSettingsManager.setPaid without going through INSTANCE.
     */
    @JvmStatic
    fun setPaid(paid: Boolean) = PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_app_is_paid, paid)

    /**
     * An unset preference counts as not paid, so a fresh install is free.
     */
    fun isPaid(): Boolean = PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_app_is_paid, false)

    fun isFree(): Boolean = !isPaid()

    fun getAppStoreUrl(): String = "https://play.google.com/store/apps/details?id=" + application.packageName
}
