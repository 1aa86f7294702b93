/*
 * Provides one Room database per process holding eula_table, built lazily on the first request.
 */
package io.weldelin.fornews.network.database.eulas

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Eula::class], version = 1, exportSchema = false)
abstract class EulaDatabase : RoomDatabase() {

    abstract val eulaDatabaseDao: EulaDatabaseDao

    companion object {
        @Volatile
        private var INSTANCE: EulaDatabase? = null

        /**
         * The whole lookup runs under the companion's lock, so two threads cannot build two
         * instances. Passing applicationContext keeps the database from holding an activity.
         */
        fun getInstance(context: Context): EulaDatabase = synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, EulaDatabase::class.java, "eula_database")
                .build().also { INSTANCE = it }
        }
    }
}
