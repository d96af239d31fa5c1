package de.pellatec.truth

/** A privacy-reduced location: coarse coordinates plus the network state at that moment. */
data class GeoSnapshot(
    val latitudeCoarse: Double,
    val longitudeCoarse: Double,
    val vpnStatus: Boolean,
    val connectionStatus: String,
    val postalCode: String?,
    val app: String
) : JsonConvertible
