package de.pellatec.truth

import com.google.android.gms.location.Priority

/** A location request independent of the Play services version that builds it. */
data class LocationConfig(
    val intervalMillis: Long,
    val minUpdateIntervalMillis: Long = intervalMillis,
    val minUpdateDistanceMeters: Float = 0f,
    val priority: Int = Priority.PRIORITY_BALANCED_POWER_ACCURACY,
    val maxUpdateDelayMillis: Long = 0,
    val durationMillis: Number? = null,
    val maxUpdates: Number? = null
)
