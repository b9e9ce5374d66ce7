/*
 * Creates, opens and checks the SQLite database behind two tables, proximity_attachments and
 * proximity_tags, using Room's open-helper machinery. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops and verifies the schema, then passes the resulting callback to the
 * helper factory from the configuration. The invalidation tracker watches both tables, and
 * clearAllTables empties them. The two DAO getters each lazily build one DAO instance, bound to
 * this database and shared by every caller.
 */
package com.estimote.proximity_sdk.proximity.repository.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class ProximityRoomDatabase_Impl extends ProximityRoomDatabase {
  /**
   * Written once under the lock in getProximityAttachmentDao; volatile so a thread that reads it
   * without the lock sees the fully built DAO.
   */
  private volatile ProximityAttachmentDao proximityAttachmentDao;

  private volatile ProximityTagDao proximityTagDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 2 goes to the delegate; the two strings after it are the identity hashes
    // RoomOpenHelper compares with the stored one when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key allows one row per (key, value, device) triple, so a device may hold
        // many attachments, even several values for one key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `proximity_attachments` (`device_id` TEXT NOT NULL, `attachment_key` TEXT NOT NULL, `attachment_value` TEXT NOT NULL, PRIMARY KEY(`attachment_key`, `attachment_value`, `device_id`))");
        // device_id alone is the key, so each device has at most one tag row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `proximity_tags` (`device_id` TEXT NOT NULL, `tag` TEXT NOT NULL, PRIMARY KEY(`device_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same hash that is passed to RoomOpenHelper, so later opens can detect a
        // schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"45cbc115244d06b53b0abe001a808a2b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `proximity_attachments`");
        _db.execSQL("DROP TABLE IF EXISTS `proximity_tags`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the invalidation tracker and the user callbacks run, so they see an open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of proximity_attachments; the last Column argument is the 1-based
        // position in the primary key, so attachment_key=1, attachment_value=2, device_id=3
        // mirrors PRIMARY KEY(attachment_key, attachment_value, device_id).
        final HashMap<String, TableInfo.Column> _columnsProximityAttachments = new HashMap<String, TableInfo.Column>(3);
        _columnsProximityAttachments.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 3));
        _columnsProximityAttachments.put("attachment_key", new TableInfo.Column("attachment_key", "TEXT", true, 1));
        _columnsProximityAttachments.put("attachment_value", new TableInfo.Column("attachment_value", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProximityAttachments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProximityAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProximityAttachments = new TableInfo("proximity_attachments", _columnsProximityAttachments, _foreignKeysProximityAttachments, _indicesProximityAttachments);
        final TableInfo _existingProximityAttachments = TableInfo.read(_db, "proximity_attachments");
        // Any difference in columns, types, nullability, key order, foreign keys or indices
        // between expected and actual table fails the open, with both descriptions in the message.
        if (! _infoProximityAttachments.equals(_existingProximityAttachments)) {
          throw new IllegalStateException("Migration didn't properly handle proximity_attachments(com.estimote.proximity_sdk.proximity.repository.database.ProximityAttachmentEntity).\n"
                  + " Expected:\n" + _infoProximityAttachments + "\n"
                  + " Found:\n" + _existingProximityAttachments);
        }
        final HashMap<String, TableInfo.Column> _columnsProximityTags = new HashMap<String, TableInfo.Column>(2);
        _columnsProximityTags.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 1));
        // Position 0 marks tag as outside the primary key.
        _columnsProximityTags.put("tag", new TableInfo.Column("tag", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProximityTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProximityTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProximityTags = new TableInfo("proximity_tags", _columnsProximityTags, _foreignKeysProximityTags, _indicesProximityTags);
        final TableInfo _existingProximityTags = TableInfo.read(_db, "proximity_tags");
        if (! _infoProximityTags.equals(_existingProximityTags)) {
          throw new IllegalStateException("Migration didn't properly handle proximity_tags(com.estimote.proximity_sdk.proximity.repository.database.ProximityTagEntity).\n"
                  + " Expected:\n" + _infoProximityTags + "\n"
                  + " Found:\n" + _existingProximityTags);
        }
      }
    }, "45cbc115244d06b53b0abe001a808a2b", "696723f92c0e40e276eccd15256788e9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete helper; this method only supplies the
    // name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of either table are notified when writes through this database change it.
    return new InvalidationTracker(this, "proximity_attachments","proximity_tags");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes plus VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `proximity_attachments`");
      _db.execSQL("DELETE FROM `proximity_tags`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if a delete threw; the full WAL checkpoint moves pending pages into the main
      // file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped while a caller's outer
      // transaction is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NotNull
  @Override
  public ProximityAttachmentDao getProximityAttachmentDao() {
    // Fast path with no lock once the DAO exists; the second check inside synchronized stops two
    // threads from each creating one.
    if (proximityAttachmentDao != null) {
      return proximityAttachmentDao;
    } else {
      synchronized(this) {
        if(proximityAttachmentDao == null) {
          proximityAttachmentDao = new ProximityAttachmentDao_Impl(this);
        }
        return proximityAttachmentDao;
      }
    }
  }

  @NotNull
  @Override
  public ProximityTagDao getProximityTagDao() {
    // Same double-checked lazy creation as the attachment DAO, using the database instance as the
    // lock.
    if (proximityTagDao != null) {
      return proximityTagDao;
    } else {
      synchronized(this) {
        if(proximityTagDao == null) {
          proximityTagDao = new ProximityTagDao_Impl(this);
        }
        return proximityTagDao;
      }
    }
  }
}
