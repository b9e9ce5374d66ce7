/*
 * Implements the attachment DAO on a RoomDatabase. Inserts and deletes run at once, each inside
 * its own transaction. The select is built and bound when it is called, but runs only when the
 * returned Single is subscribed. The insert adapter and the delete statement are created once in
 * the constructor and reused by later calls. The delete statement is borrowed and handed back on
 * each call.
 */
package com.estimote.proximity_sdk.proximity.repository.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

public class ProximityAttachmentDao_Impl implements ProximityAttachmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfProximityAttachmentEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProximityAttachmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter holds the INSERT OR REPLACE text and binds one entity at a time, so a row that
    // conflicts with a stored one replaces it.
    this.__insertionAdapterOfProximityAttachmentEntity = new EntityInsertionAdapter<ProximityAttachmentEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `proximity_attachments`(`device_id`,`attachment_key`,`attachment_value`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProximityAttachmentEntity value) {
        // Null fields are bound as SQL NULL. Indices 1 to 3 must follow the column order in
        // createQuery: device_id, attachment_key, attachment_value.
        if (value.getDeviceIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceIdentifier());
        }
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
      }
    };
    // A shared statement: acquire() hands out a compiled statement, which must be released after
    // use so later calls can reuse it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM proximity_attachments";
        return _query;
      }
    };
  }

  @Override
  public void insertList(@NotNull List<ProximityAttachmentEntity> attachments) {
    // One transaction for the whole batch makes the insert all or nothing. If any row throws,
    // endTransaction runs without setTransactionSuccessful and every row is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProximityAttachmentEntity.insert(attachments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The statement is acquired before the transaction and released in finally, so it is returned
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, for example 3 when three
      // attachments were stored; deleteAll passes that on.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<List<ProximityAttachmentEntity>> getAttachmentsForDevices(@NotNull List<String> deviceIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM proximity_attachments WHERE device_id IN (");
    // One placeholder per id: for two ids the SQL ends in IN (?,?), and _argCount is 2.
    final int _inputSize = deviceIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The query object is taken from Room's pool. It is released in the callable's finalize, not
    // after the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound now, in order from index 1, so changing deviceIds after this call does
    // not change the query.
    for (String _item : deviceIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Deferred: the query runs on the subscribing thread each time the Single is subscribed.
    return Single.fromCallable(new Callable<List<ProximityAttachmentEntity>>() {
      @Override
      public List<ProximityAttachmentEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indices are looked up once by name; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_id");
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("attachment_key");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("attachment_value");
          // The list is presized to the row count; a query that matches no rows yields an empty
          // list.
          final List<ProximityAttachmentEntity> _result = new ArrayList<ProximityAttachmentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProximityAttachmentEntity _item_1;
            final String _tmpDeviceIdentifier;
            _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _item_1 = new ProximityAttachmentEntity(_tmpDeviceIdentifier,_tmpKey,_tmpValue);
            _result.add(_item_1);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object goes back only when this callable is garbage collected.
        _statement.release();
      }
    });
  }
}
