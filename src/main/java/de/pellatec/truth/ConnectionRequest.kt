package de.pellatec.truth

/** A request for the IP information of the device's connection. */
data class ConnectionRequest(val ip: String, val requestedAt: Long) : JsonConvertible
