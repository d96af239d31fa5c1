@file:JvmName("LocationProviderImplKt")

package com.garlano.coreprovider.location

import android.location.Location

/**
 * A getter, so each access builds a new exception with a fresh stack trace.
 */
internal val ERROR_PERMISSION_NOT_GRANTED: RuntimeException
    get() = RuntimeException("LocationProvider error, COARSE and FINE permissions were not granted")

/**
 * Only latitude and longitude are kept; accuracy, time and altitude are dropped.
 */
internal fun Location.toLocationValue(): LocationValue =
    LocationValue(
        latitude = latitude,
        longitude = longitude,
    )
