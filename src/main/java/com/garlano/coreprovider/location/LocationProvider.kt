/*
 * Declares suspending one-shot lookups of the device's current or last known coordinates, each
 * wrapped in a Result whose value may be null. The companion object builds the implementation and
 * holds the permission check that the implementation runs before each lookup.
 */
package com.garlano.coreprovider.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlin.Result

interface LocationProvider {
    suspend fun getCurrentLocation(
        timeoutMs: Long = DEFAULT_TIMEOUT_MS,
        ageMs: Long = DEFAULT_AGE_MS
    ): Result<LocationValue?>

    suspend fun getLastLocation(): Result<LocationValue?>

    companion object {
        // With the defaults a lookup waits at most 5 seconds for a fix and accepts a cached
        // location up to 10 minutes old.
        const val DEFAULT_TIMEOUT_MS = 5000L
        const val DEFAULT_AGE_MS = 600_000L

        // A new implementation is built on every call; nothing is cached.
        fun getProvider(context: Context): LocationProvider {
            return LocationProviderImpl(context)
        }

        // FINE or COARSE is enough; the request's granularity follows the granted level.
        fun hasPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
