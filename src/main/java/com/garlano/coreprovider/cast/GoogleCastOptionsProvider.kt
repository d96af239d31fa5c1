/*
 * Supplies the Cast framework with CastOptions whose receiver application id comes from a string
 * resource. A blank id only logs a warning and is still passed on, and no additional session
 * providers are added.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import com.garlano.coreprovider.R
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import timber.log.Timber

/**
 * We must provide the global configurations for Cast to initialize properly via this
 * OptionsProvider.
 */
internal class GoogleCastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val appId = context.getString(R.string.chromecast_app_id)
        if (appId.isBlank()) {
            Timber.w("Receiver application ID is not defined - casting will not work")
        }

        return CastOptions.Builder().setReceiverApplicationId(appId).build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
