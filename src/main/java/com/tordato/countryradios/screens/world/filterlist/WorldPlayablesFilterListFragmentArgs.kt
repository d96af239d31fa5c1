/*
 * Holds the three navigation arguments of the world filter-list screen and rebuilds them from a
 * Bundle. fromBundle needs all three keys to be present. It accepts null values for the genre and
 * country ids but not for the name, so a caller must put both id keys even when it has no id to
 * pass.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.os.Bundle

data class WorldPlayablesFilterListFragmentArgs(
    val argGenreId: String?,
    val argCountryId: String?,
    val argName: String
) {
    companion object {

        fun fromBundle(bundle: Bundle): WorldPlayablesFilterListFragmentArgs {
            // Set before any read so the Bundle unparcels its contents with this class's loader.
            bundle.classLoader = WorldPlayablesFilterListFragmentArgs::class.java.classLoader
            val __argGenreId : String?
            if (bundle.containsKey("argGenreId")) {
                __argGenreId = bundle.getString("argGenreId")
            } else {
                throw IllegalArgumentException("Required argument \"argGenreId\" is missing and does not have an android:defaultValue")
            }
            val __argCountryId : String?
            if (bundle.containsKey("argCountryId")) {
                __argCountryId = bundle.getString("argCountryId")
            } else {
                throw IllegalArgumentException("Required argument \"argCountryId\" is missing and does not have an android:defaultValue")
            }
            val __argName : String?
            if (bundle.containsKey("argName")) {
                __argName = bundle.getString("argName")
                // A key that is present but mapped to null, as with putString("argName", null), is
                // rejected here, while the same case is accepted for the two id keys.
                if (__argName == null) {
                    throw IllegalArgumentException("Argument \"argName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"argName\" is missing and does not have an android:defaultValue")
            }
            return WorldPlayablesFilterListFragmentArgs(
                argGenreId = __argGenreId,
                argCountryId = __argCountryId,
                argName = __argName
            )
        }
    }
}
