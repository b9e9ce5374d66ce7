package us.elrotro.conferenceapp2.module.beacons.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconModel;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconShown;

/**
 * The configured beacons and their events, and the beacons whose dialog was already shown
 * (table "beacons_shown", compared as BeaconShown compares them).
 */
public class BeaconDbHelper {

    public static List<BeaconModel> getAll() {
        List<BeaconModel> beacons = new ArrayList<>();
        for (JSONObject json : Database.getInstance().getItems("beacons")) {
            beacons.add(new BeaconModel(json));
        }
        return beacons;
    }

    /**
     * True when the configuration has beacons.
     */
    public static boolean exists() {
        return !getAll().isEmpty();
    }

    /**
     * The beacon with that device id, ignoring case, or null.
     */
    public static BeaconModel getBeacon(String uuid) {
        for (BeaconModel beacon : getAll()) {
            if (beacon.getUuid().equalsIgnoreCase(uuid)) {
                return beacon;
            }
        }
        return null;
    }

    public static BeaconModel getBeaconById(String id) {
        JSONObject json = Database.getInstance().getItem("beacons", id);
        return json == null ? null : new BeaconModel(json);
    }

    /**
     * The event of the beacon with that id, or null.
     */
    public static BeaconEvent getEvent(Integer id) {
        BeaconModel beacon = getBeaconById(String.valueOf(id));
        return beacon == null ? null : beacon.getEvent();
    }

    public static boolean containsShown(Integer id, String uuid) {
        List<BeaconShown> shown = new ArrayList<>();
        Cursor c = Database.getInstance().getReadableDatabase().query(Database.TABLE_BEACONS_SHOWN,
                new String[]{"id", "uuid"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                shown.add(new BeaconShown(c.isNull(0) ? null : c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return shown.contains(new BeaconShown(id, uuid));
    }

    /**
     * Marks the beacon as shown, once.
     */
    public static void updateShown(Integer id, String uuid) {
        if (!containsShown(id, uuid)) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("uuid", uuid);
            Database.getInstance().getWritableDatabase().insert(Database.TABLE_BEACONS_SHOWN, null, values);
        }
    }
}
