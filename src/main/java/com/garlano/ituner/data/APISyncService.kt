/*
 * Runs one incremental catalog sync as a foreground service. onStartCommand posts a low-importance
 * notification, then runs sync on a new thread and stops the service for that start id when sync
 * returns. sync reads the stored server timestamp and asks the catalog API for the changes since
 * then. It writes the changes in one database transaction, clears the session's cache and
 * broadcasts EVENT_DATABASE_UPDATED. sync blocks on the network, so a direct caller must not run
 * it on the main thread.
 */
package com.garlano.ituner.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenre
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioList
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import java.io.IOException
import kotlin.concurrent.thread
import timber.log.Timber

/**
 * Brings the station catalog up to date: downloads what changed on the catalog server since the
 * last sync into the database, records the server's timestamp, tells the app, and stops.
 */
class APISyncService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The channel is created on every start, and the notification is posted before the work
        // thread is launched.
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.TRANS_UPDATING_CONTENT), NotificationManager.IMPORTANCE_LOW)
        )
        startForeground(
            NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.TRANS_UPDATING_CONTENT))
                .setSmallIcon(applicationInfo.icon)
                .build()
        )
        // stopSelf(startId) ends the service only if this is its latest start. A second start that
        // arrives meanwhile keeps the service running until its own thread calls stopSelf. sync's
        // result is not used here.
        thread(name = "APISyncService") {
            sync(applicationContext)
            stopSelf(startId)
        }
        // If the process is killed mid-sync the service is not restarted. The timestamp advances
        // only inside the committed transaction, so a later sync asks again from the old point.
        return START_NOT_STICKY
    }

    companion object {
        const val SERVER_TIMESTAMP = "setting_key.server_timestamp"
        const val EVENT_DATABASE_UPDATED = "com.garlano.mytuner.events.DATABASE_UPDATED"
        private const val CHANNEL_ID = "catalog_sync"
        private const val NOTIFICATION_ID = 36

        /**
         * One sync; false when the server could not be read, and the database is then left as it
         * was.
         */
        fun sync(context: Context): Boolean {
            val session = MyApplication.getInstance().daoSession
            // With no stored timestamp the request is "catalog?since=0".
            val since = Setting.getLongSetting(session, SERVER_TIMESTAMP, 0L)
            val update = try {
                CatalogApi.get(context, "catalog?since=$since", CatalogApi.CatalogUpdate::class.java)
            } catch (e: IOException) {
                Timber.w(e, "Catalog sync failed")
                // Returns before any database write, so the next sync asks with the same since
                // value.
                return false
            }
            // All rows and the new timestamp commit together. If any insert throws, none of the
            // rows stay and the timestamp keeps its old value.
            session.runInTx {
                update.countries.forEach {
                    session.gdaoCountryDao.insertOrReplace(GDAOCountry(it.id, it.name, it.flagUrl, it.code, it.showInList, it.useStates))
                }
                update.regions.forEach { session.gdaoRadioListDao.insertOrReplace(GDAORadioList(it.id, it.name, it.country)) }
                update.cities.forEach {
                    session.gdaoCityDao.insertOrReplace(GDAOCity(it.id, it.name, it.country, it.region, it.latitude, it.longitude))
                }
                update.genres.forEach { session.gdaoGenreDao.insertOrReplace(GDAOGenre(it.id, it.name)) }
                update.stations.forEach { station ->
                    session.gdaoRadioDao.insertOrReplace(
                        GDAORadio(station.id, station.name, station.country, station.region, station.streamUrl, station.imageUrl,
                            station.latitude, station.longitude, station.rank, station.hidden)
                    )
                    // A station's genre links are replaced, not merged: its old GDAORadioGenre
                    // rows are deleted, then one row per listed genre id is inserted with a null
                    // key for the database to assign. A station sent with an empty genres list
                    // ends with no genres.
                    session.gdaoRadioGenreDao.queryBuilder().where(GDAORadioGenreDao.Properties.Radio.eq(station.id))
                        .buildDelete().executeDeleteWithoutDetachingEntities()
                    station.genres.forEach { session.gdaoRadioGenreDao.insert(GDAORadioGenre(null, station.id, it)) }
                }
                // The timestamp only moves forward. For example, an answer stamped 0 after since =
                // 500 leaves 500 stored.
                if (update.timestamp > since) Setting.setLongSetting(session, SERVER_TIMESTAMP, update.timestamp)
            }
            // Clears the session's identity scope after the commit, so later reads build entities
            // from the tables rather than from cached copies.
            session.clear()
            EventsHelper.sendEvent(context, EVENT_DATABASE_UPDATED)
            return true
        }
    }
}
