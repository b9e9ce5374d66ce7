package us.elrotro.conferenceapp2.module.events;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;

/**
 * An event of the configuration ("events" list). Start and end are epoch seconds as strings; the
 * place, path and speakers are held in the event itself.
 */
public class EventModel {

    private final JSONObject json;
    private List<SpeakerModel> speakers;

    public EventModel(JSONObject json) {
        this.json = json;
    }

    /**
     * The stored events that the current user (MainUserModel's id) has among favourites.
     */
    public static List<EventModel> getMyFavoritesEvents() {
        List<EventModel> events = new ArrayList<>();
        Database db = Database.getInstance();
        Cursor c = db.getReadableDatabase().query(Database.TABLE_FAVOURITES, new String[]{"event_id"},
                "user_id = ?", new String[]{MainUserModel.getInstance().getId()}, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                JSONObject json = db.getItem("events", c.getString(0));
                if (json != null) {
                    events.add(new EventModel(json));
                }
            }
        } finally {
            c.close();
        }
        return events;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getModuleId() {
        return json.optString("moduleId");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getStart() {
        return json.optString("start");
    }

    public String getEnd() {
        return json.optString("end");
    }

    /**
     * The same list on every call, so sorting it in place keeps the order.
     */
    public List<SpeakerModel> getSpeakers() {
        if (speakers == null) {
            speakers = new ArrayList<>();
            JSONArray array = json.optJSONArray("speakers");
            for (int i = 0; array != null && i < array.length(); i++) {
                speakers.add(new SpeakerModel(array.optJSONObject(i)));
            }
        }
        return speakers;
    }

    public Place getPlace() {
        JSONObject place = json.optJSONObject("place");
        return place == null ? null : new Place(place);
    }

    public Path getPath() {
        JSONObject path = json.optJSONObject("path");
        return path == null ? null : new Path(path);
    }

    public static class Place {
        private final JSONObject json;

        Place(JSONObject json) {
            this.json = json;
        }

        public String getName() {
            return json.optString("name");
        }
    }

    /**
     * The event's path (track): a name and a "#RRGGBB" colour.
     */
    public static class Path {
        private final JSONObject json;

        Path(JSONObject json) {
            this.json = json;
        }

        public String getName() {
            return json.optString("name");
        }

        public String getColor() {
            return json.optString("color", null);
        }
    }
}
