/*
 * Reads, checks and writes rows of the favourites table, each linking a user id to an event id.
 * getAll loads every row with its rowid, so a later save updates that same row. A model built by
 * the constructor has rowId -1, and its first save inserts a row and keeps the new rowid. exists
 * counts matching rows without building models.
 */
package us.elrotro.conferenceapp2.module.favourites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A favourite event of a user, a row of the "favourites" table.
 */
public class FavouriteModel {

    /**
     * -1 marks a row not yet stored; SQLiteDatabase.insert also returns -1 when it fails, so the
     * next save then tries to insert again.
     */
    private long rowId = -1;
    private String userId;
    private String eventId;

    public FavouriteModel(String userId, String eventId) {
        this.userId = userId;
        this.eventId = eventId;
    }

    public static List<FavouriteModel> getAll() {
        List<FavouriteModel> favourites = new ArrayList<>();
        Cursor c = Database.getInstance().getReadableDatabase().query(Database.TABLE_FAVOURITES,
                new String[]{"rowid", "user_id", "event_id"}, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                FavouriteModel f = new FavouriteModel(c.getString(1), c.getString(2));
                // Column 0 is the rowid named first in the query; keeping it lets save update this
                // row instead of adding a copy.
                f.rowId = c.getLong(0);
                favourites.add(f);
            }
        } finally {
            c.close();
        }
        return favourites;
    }

    public static boolean exists(String userId, String eventId) {
        // Any count above zero gives true, so a pair stored twice still reads as one favourite.
        return DatabaseUtils.queryNumEntries(Database.getInstance().getReadableDatabase(), Database.TABLE_FAVOURITES,
                "user_id = ? AND event_id = ?", new String[]{userId, eventId}) > 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Inserts a new favourite, or updates the row this one was read from.
     */
    public void save() {
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("event_id", eventId);
        if (rowId == -1) {
            rowId = db.insert(Database.TABLE_FAVOURITES, null, values);
        } else {
            db.update(Database.TABLE_FAVOURITES, values, "rowid = ?", new String[]{String.valueOf(rowId)});
        }
    }
}
