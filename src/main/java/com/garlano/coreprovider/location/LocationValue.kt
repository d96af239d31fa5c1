package com.garlano.coreprovider.location

/** A position in degrees. */
data class LocationValue(val latitude: Double, val longitude: Double)
