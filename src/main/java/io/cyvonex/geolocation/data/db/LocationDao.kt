/*
 * Room queries over the locations table: bulk insert, read all rows by id, and delete rows by a
 * stored date string or a numeric time.
 */
package io.cyvonex.geolocation.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.cyvonex.geolocation.data.model.LocationModel

@Dao
interface LocationDao {

    /**
     * A row whose primary key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg locations: LocationModel)

    @Query("select * from locations order by id")
    fun getAllLocations(): List<LocationModel>

    @Query("delete from locations where systs < :date")
    fun deleteOldLocations(date: String)

    @Query("delete from locations where time < :time")
    fun deleteAllLocations(time: Long)
}
