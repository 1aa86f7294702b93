/*
 * Suspending Room accessors for Eula rows keyed by id. update changes only a row with a matching
 * id, and get returns null when no row has the id.
 */
package io.weldelin.fornews.network.database.eulas

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface EulaDatabaseDao {
    /** An existing row with the same id is kept. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(eula: Eula)

    @Update
    suspend fun update(eula: Eula)

    @Query("SELECT * FROM eula_table WHERE id = :id")
    suspend fun get(id: Long): Eula?
}
