package io.weldelin.fornews.network.database.eulas

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Whether the user accepted the EULA; the app keeps it as the row with id 101.
 */
@Entity(tableName = "eula_table")
data class Eula(
    @PrimaryKey
    val id: Long,
    val userAccepted: Boolean
)
