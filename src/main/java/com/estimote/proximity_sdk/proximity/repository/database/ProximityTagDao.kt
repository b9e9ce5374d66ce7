/*
 * Room data access for the device-tag table: writes replace matching rows, and a tag lookup
 * returns an RxJava Single of the rows holding that tag.
 */
package com.estimote.proximity_sdk.proximity.repository.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import io.reactivex.Single

@Dao
interface ProximityTagDao {

    /**
     * REPLACE overwrites the row with the same device_id primary key, so each device keeps at most
     * one tag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(proximityTagEntity: ProximityTagEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(proximityTagEntity: List<ProximityTagEntity>)

    @Delete
    fun delete(proximityTagEntities: List<ProximityTagEntity>)

    @Query("SELECT * FROM proximity_tags WHERE tag = :tag")
    fun getDeviceIdsForTag(tag: String): Single<List<ProximityTagEntity>>
}
