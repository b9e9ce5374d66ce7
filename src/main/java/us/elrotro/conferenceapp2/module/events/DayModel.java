package us.elrotro.conferenceapp2.module.events;

import org.json.JSONObject;

/**
 * A day of a timetable ("days" list of the configuration).
 */
public class DayModel {

    private final JSONObject json;

    public DayModel(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name");
    }
}
