/*
 * Lazily builds one process-wide Room database named bluestacklocation and hands the same instance
 * to every caller.
 */
package io.cyvonex.geolocation.data.db

import android.content.Context
import androidx.room.Room

object DatabaseBuilder {
    @Volatile
    lateinit var instanceDatabase: Database

    fun getInstanceDatabase(context: Context): Database {
        // Double-checked locking: the unlocked check skips synchronization once the database is
        // built, and the second check stops two racing threads from both building it.
        if (!this::instanceDatabase.isInitialized) {
            synchronized(this) {
                if (!this::instanceDatabase.isInitialized) {
                    instanceDatabase = Room.databaseBuilder(
                        context.applicationContext,
                        Database::class.java, "bluestacklocation")
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
                }
            }
        }
        return instanceDatabase
    }
}
