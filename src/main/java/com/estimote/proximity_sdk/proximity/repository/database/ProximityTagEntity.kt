package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The tag of one device.
 */
@Entity(tableName = "proximity_tags")
data class ProximityTagEntity(
        @PrimaryKey @ColumnInfo(name = "device_id") val deviceIdentifier: String,
        @ColumnInfo(name = "tag") val tag: String
)
