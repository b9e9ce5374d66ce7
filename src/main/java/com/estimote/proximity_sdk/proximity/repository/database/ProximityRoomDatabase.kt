package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

/**
 * Local storage of the devices' tags and attachments; Room instantiates [ProximityRoomDatabase_Impl].
 */
@Database(entities = [ProximityAttachmentEntity::class, ProximityTagEntity::class], version = 2)
abstract class ProximityRoomDatabase : RoomDatabase() {
    abstract val proximityAttachmentDao: ProximityAttachmentDao
    abstract val proximityTagDao: ProximityTagDao
}
