package de.pellatec.truth.components.room

import androidx.room.RoomDatabase
import de.pellatec.truth.GeoHashDao

/** The geohash cache (table `ghd`); Room builds [GtDatabase_Impl] for it. */
abstract class GtDatabase : RoomDatabase() {
    /**
     * Room implements this in GtDatabase_Impl, which builds one GeoHashDao on first use and reuses
     * it.
     */
    abstract fun geoHashDao(): GeoHashDao
}
