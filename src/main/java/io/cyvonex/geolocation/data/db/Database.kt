/*
 * Room database holding the LocationModel table at schema version 1; locationDao() exposes its
 * queries.
 */
package io.cyvonex.geolocation.data.db

import androidx.room.RoomDatabase
import io.cyvonex.geolocation.data.model.LocationModel

@androidx.room.Database(entities = [LocationModel::class], version = 1, exportSchema = false)
abstract class Database : RoomDatabase() {
    abstract fun locationDao(): LocationDao
}
