package com.tordato.opensignal

import android.app.Application
import androidx.preference.PreferenceManager
import com.opensignal.sdk.OpensignalSdk

/**
 * The app's side of the Opensignal SDK: starts it and switches its data collection, remembering the
 * last choice so that it is applied again at each start.
 */
object OpenSignalWrapper {
    /** The TCF purposes that data collection needs: store and access information, measure content, improve products. */
    val GDPR_PURPOSES: Collection<Int> = listOf(1, 8, 10)

    /**
     * Absent until the user first answers, which isCollectingData reports as null.
     */
    private const val KEY_COLLECTING = "opensignal_collecting_data"

    private fun preferences(application: Application) = PreferenceManager.getDefaultSharedPreferences(application)

    fun onCreateApplication(application: Application) {
        OpensignalSdk.initialise(application)
        // With no stored choice, the SDK's own default stays in place.
        isCollectingData(application)?.let { OpensignalSdk.setDataCollectionEnabled(application, it) }
    }

    /** Whether data is being collected; null until a choice was ever made. */
    fun isCollectingData(application: Application): Boolean? = preferences(application).let {
        if (it.contains(KEY_COLLECTING)) it.getBoolean(KEY_COLLECTING, false) else null
    }

    fun onUserConsentChanged(application: Application, consented: Boolean) {
        // Stored first so that the next start applies the same choice; apply writes
        // asynchronously.
        preferences(application).edit().putBoolean(KEY_COLLECTING, consented).apply()
        OpensignalSdk.setDataCollectionEnabled(application, consented)
    }
}
