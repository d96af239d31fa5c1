package com.garlano.coreprovider.ads

import android.app.Application
import android.content.Context
import com.garlano.coreprovider.ads.appharbr.AppHarbrParams

/** Starts the ad SDKs and hands them the user's consent. */
interface AdsSdkInitializer {
    fun initSdks(applicationContext: Context)
    fun initAppHarbr(application: Application, apiKey: String, appHarbrParams: AppHarbrParams)
    /**
     * tcString is the TCF consent string, the same one CmpConsentResult carries.
     */
    fun changeConsent(tcString: String)
}
