/*
 * Room DAO for the cached attachments. It reads the rows for a set of device ids, clears the
 * table, and inserts rows, replacing any that conflict.
 */
package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import io.reactivex.Single

@Dao
interface ProximityAttachmentDao {

    /**
     * Room expands :deviceIds into one placeholder per element of the list.
     */
    @Query("SELECT * FROM proximity_attachments WHERE device_id IN (:deviceIds)")
    fun getAttachmentsForDevices(deviceIds: List<String>): Single<List<ProximityAttachmentEntity>>

    /**
     * @return the number of rows deleted
     */
    @Query("DELETE FROM proximity_attachments")
    fun deleteAll(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(attachments: List<ProximityAttachmentEntity>)
}
