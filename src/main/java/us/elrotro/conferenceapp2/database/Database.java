package us.elrotro.conferenceapp2.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;

/**
 * The app's SQLite database. Table "items" holds every configuration item as (type, id, json),
 * where type is the name of the item's list in the configuration document (see JSONParser) and
 * rows keep the document's order. Table "favourites" holds (user_id, event_id) pairs and
 * "beacons_shown" the (id, uuid) pairs of beacons whose dialog was shown.
 */
public class Database extends SQLiteOpenHelper {

    public static final String TABLE_ITEMS = "items";
    public static final String TABLE_FAVOURITES = "favourites";
    public static final String TABLE_BEACONS_SHOWN = "beacons_shown";

    private static Database instance;
    private final Context context;

    private Database(Context context) {
        super(context, "conference.db", null, 1);
        this.context = context;
    }

    /**
     * Creates the instance once per application; later calls with the same application return it.
     * The preferences are bound too, since user data are keyed by the ids kept there: a receiver
     * started while the app is closed needs only this call.
     */
    public static Database initialize(Context context) {
        SharedPrefManager.initialize(context);
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Database(app);
        }
        return instance;
    }

    public static Database getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (type TEXT NOT NULL, id TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (type, id))");
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (user_id TEXT, event_id TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_BEACONS_SHOWN + " (id INTEGER, uuid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEACONS_SHOWN);
        onCreate(db);
    }

    /**
     * The stored items of one type, in the configuration document's order.
     */
    public List<JSONObject> getItems(String type) {
        return readItems("type = ?", new String[]{type});
    }

    /**
     * The item of that type and id, or null.
     */
    public JSONObject getItem(String type, String id) {
        if (id == null) {
            return null;
        }
        List<JSONObject> items = readItems("type = ? AND id = ?", new String[]{type, id});
        return items.isEmpty() ? null : items.get(0);
    }

    private List<JSONObject> readItems(String selection, String[] args) {
        List<JSONObject> items = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE_ITEMS, new String[]{"json"}, selection, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                items.add(new JSONObject(c.getString(0)));
            }
        } catch (JSONException e) {
            // Rows are written from parsed JSON, so they always parse back.
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Removes what a logged-in user owned: every favourite that is not the not-logged id's. The
     * not-logged id's favourites belong to the device and stay.
     */
    public void clearUserData() {
        String deviceId = MainUserModel.getInstance().getNotLoggedId();
        getWritableDatabase().delete(TABLE_FAVOURITES, "user_id IS NULL OR user_id <> ?", new String[]{deviceId});
    }
}
