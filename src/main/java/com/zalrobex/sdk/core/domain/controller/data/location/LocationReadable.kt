/*
 * Declares the read-only fields of a location fix, with has-checks beside the optional measures
 * and validity and mock checks for the fix as a whole.
 */
package com.zalrobex.sdk.core.domain.controller.data.location

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.LocationClient

/** A location fix as the SDK reads and stores it. */
interface LocationReadable {
    val latitude: Double
    val longitude: Double
    /**
     * Each of these measures has a matching has-check below.
     */
    val altitude: Double
    val speedInMetersPerSecond: Float
    val accuracy: Float
    val bearing: Float
    val bearingAccuracyDegrees: Float
    val verticalAccuracy: Float
    val elapsedTime: Long
    val date: WeplanDate
    val provider: String?
    val client: LocationClient

    fun hasAltitude(): Boolean
    fun hasSpeed(): Boolean
    fun hasAccuracy(): Boolean
    fun hasBearing(): Boolean
    fun hasBearingAccuracy(): Boolean
    fun hasVerticalAccuracy(): Boolean
    fun isValid(): Boolean
    /**
     * Nullable, so a caller has to handle an unknown answer apart from false.
     */
    fun isMock(): Boolean?
}
