package com.garlano.coreprovider

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

/** Google Play services on this device. */
object GooglePlayServices {
    /** A ConnectionResult code: SUCCESS (0) when Play services is available, else why not. */
    fun getAvailabilityResult(context: Context): Int =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
}
