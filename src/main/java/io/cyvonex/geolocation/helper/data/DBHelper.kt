/*
 * Reads, inserts and prunes stored locations through the shared Room DAO, using a retention window
 * taken from databaseDays. getLimitSysts turns that window into a UTC date string, and both the
 * read filter and the fallback deletion compare systs against it. Inserts are gated by a daily cap
 * and counted only after they succeed, and SQLite errors are logged rather than thrown.
 */
package io.cyvonex.geolocation.helper.data

import android.content.Context
import android.database.sqlite.SQLiteException
import io.cyvonex.geolocation.data.db.DatabaseBuilder
import io.cyvonex.geolocation.data.model.LocationModel
import io.cyvonex.geolocation.helper.GlobalHelper
import io.cyvonex.geolocation.helper.LogHelper

/**
 * Singleton that provides access to db
 */

object DBHelper {

    /**
     * Returns the first limit rows in ascending id order whose systs is not older than the
     * retention bound. A query failure yields an empty list, and a negative limit makes take
     * throw.
     */
    fun getRecentLocationsOrderedById(context: Context, limit: Int): List<LocationModel> {
        val locationList = ArrayList<LocationModel>()
        var locationSharedPrefs: PreferenceSharedHelper

        locationSharedPrefs = PreferenceSharedHelper.getInstance(context)
        val dbInstance = DatabaseBuilder.getInstanceDatabase(context)
        val dao = dbInstance.locationDao()

        try {
            val dbLocationsList = dao.getAllLocations()
            val limitSysts = getLimitSysts(locationSharedPrefs)
            dbLocationsList
                .filterNotNull()
                .filter { it.systs >= limitSysts }
                .take(limit)
                .forEach { locationList.add(it) }
        } catch (e: SQLiteException) {
            LogHelper.e("Location - DataBase", "Sqlite error: ${e.message}")
        }

        return locationList
    }

    fun addLocation(location: LocationModel, context: Context,
                    sharedLocation: PreferenceSharedHelper) {
        val locationDatabase = DatabaseBuilder.getInstanceDatabase(context)
        val dbLocationDao = locationDatabase.locationDao()
        if (sharedLocation.maxDailyReach()) {
            LogHelper.e("Location - DataBase", "Ignoring location save, max daily locations reached.")
        } else {
            try {
                // dailyIncrement runs only after the insert returns, so a failed insert does not
                // use up the daily allowance.
                dbLocationDao.insert(location)
                sharedLocation.dailyIncrement()
            } catch (e: SQLiteException) {
                LogHelper.e("Location - DataBase", "Sqlite error : ${e.message}")
            }
        }
    }

    /**
     * Example: databaseDays 7 and now 1000000000000 gives 1000000000000 - 604800000 =
     * 999395200000, formatted as a UTC yyyy-MM-dd'T'HH:mm:ss'Z' string.
     */
    fun getLimitSysts(helper: PreferenceSharedHelper): String {
        // Oldest date kept, based on the configured number of database days.
        val limitTime = GlobalHelper.getCurrentTimeMillis() - helper.databaseDays * 86400000L
        return GlobalHelper.formatDate(limitTime)
    }

    fun deleteAllLocations(context: Context, time: Long) {
        val sharedPrefs = PreferenceSharedHelper.getInstance(context)
        val dbInstance = DatabaseBuilder.getInstanceDatabase(context)
        val dao = dbInstance.locationDao()

        try {
            LogHelper.d("Worker - POST ", "Delete All Locations until $time")
            // A non-negative time deletes rows whose time is below it. Any negative value, such as
            // -1, instead prunes rows older than the retention bound.
            if (time >= 0) {
                dao.deleteAllLocations(time)
            } else {
                dao.deleteOldLocations(getLimitSysts(sharedPrefs))
            }
        } catch (e: SQLiteException) {
            LogHelper.e("Location - DataBase", "Sqlite error : ${e.message}")
        }
    }
}
