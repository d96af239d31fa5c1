/*
 * Finds stations for a query through Radio.search on the application's DAO session, with a fixed
 * 100.
 */
package com.garlano.ituner.repositories.search

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio

/** Searches the synced station catalog. */
object SearchRepositoryImpl {
    fun searchStations(query: String): List<Radio> =
        Radio.search(MyApplication.getInstance().daoSession, query, 100)
}
