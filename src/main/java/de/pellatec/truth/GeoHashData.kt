/*
 * Immutable record pairing a requested geohash with a stored geohash, postal code and creation
 * timestamp.
 */
package de.pellatec.truth

data class GeoHashData(
    val id: Long,
    val geoHashRequested: String,
    val geoHash: String,
    val postalCode: String,
    val createdAt: Long
)
