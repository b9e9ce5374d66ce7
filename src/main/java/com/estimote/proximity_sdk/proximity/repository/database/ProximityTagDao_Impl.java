/*
 * Reads and writes rows of proximity_tags. The constructor builds two reusable statement adapters,
 * an INSERT OR REPLACE of device_id and tag and a DELETE keyed on device_id. The insert and delete
 * methods run these adapters inside a database transaction, so a failure rolls back the whole
 * batch. getDeviceIdsForTag binds its query up front and runs it each time the returned Single is
 * subscribed.
 */
package com.estimote.proximity_sdk.proximity.repository.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

public class ProximityTagDao_Impl implements ProximityTagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfProximityTagEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfProximityTagEntity;

  public ProximityTagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Because device_id is the table's primary key, inserting a tag for a device that already has
    // one replaces it: inserting (d1, "a") then (d1, "b") leaves one row, (d1, "b").
    this.__insertionAdapterOfProximityTagEntity = new EntityInsertionAdapter<ProximityTagEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `proximity_tags`(`device_id`,`tag`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProximityTagEntity value) {
        // Null fields bind SQL NULL; both columns are NOT NULL, so such a row makes the insert
        // throw and the surrounding transaction is rolled back.
        if (value.getDeviceIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceIdentifier());
        }
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
      }
    };
    this.__deletionAdapterOfProximityTagEntity = new EntityDeletionOrUpdateAdapter<ProximityTagEntity>(__db) {
      @Override
      public String createQuery() {
        // Only device_id is matched, so the entity's tag value plays no part in deleting.
        return "DELETE FROM `proximity_tags` WHERE `device_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProximityTagEntity value) {
        if (value.getDeviceIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceIdentifier());
        }
      }
    };
  }

  @Override
  public void insert(@NotNull ProximityTagEntity proximityTagEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfProximityTagEntity.insert(proximityTagEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(@NotNull List<ProximityTagEntity> proximityTagEntity) {
    __db.beginTransaction();
    try {
      // All entities share one transaction; if any insert throws, none of the list is kept.
      __insertionAdapterOfProximityTagEntity.insert(proximityTagEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(@NotNull List<ProximityTagEntity> proximityTagEntities) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity; an entity whose device has no row deletes
      // nothing.
      __deletionAdapterOfProximityTagEntity.handleMultiple(proximityTagEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<ProximityTagEntity>> getDeviceIdsForTag(@NotNull String tag) {
    final String _sql = "SELECT * FROM proximity_tags WHERE tag = ?";
    // Acquires a pooled query with one argument slot; binding happens here, so the tag is fixed
    // when the Single is built, not when it is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    // The query runs on the subscribing thread, once per subscription; no matching rows yields an
    // empty list rather than an error.
    return Single.fromCallable(new Callable<List<ProximityTagEntity>>() {
      @Override
      public List<ProximityTagEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_id");
          final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
          // getCount presizes the list to the number of matching rows.
          final List<ProximityTagEntity> _result = new ArrayList<ProximityTagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProximityTagEntity _item;
            final String _tmpDeviceIdentifier;
            _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            _item = new ProximityTagEntity(_tmpDeviceIdentifier,_tmpTag);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closed even if reading a column throws, so the cursor is released on every path.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
