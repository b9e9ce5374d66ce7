package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

/**
 * One attachment (key and value) of one device.
 */
@Entity(tableName = "proximity_attachments", primaryKeys = ["attachment_key", "attachment_value", "device_id"])
data class ProximityAttachmentEntity(
        @ColumnInfo(name = "device_id") val deviceIdentifier: String,
        @ColumnInfo(name = "attachment_key") val key: String,
        @ColumnInfo(name = "attachment_value") val value: String
)
