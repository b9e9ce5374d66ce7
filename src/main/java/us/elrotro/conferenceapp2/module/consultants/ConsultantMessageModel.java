package us.elrotro.conferenceapp2.module.consultants;

import org.json.JSONObject;

/**
 * A message of a consultant conversation: its id, text, time (epoch seconds) and whether the
 * consultant or the user wrote it.
 */
public class ConsultantMessageModel {

    private final JSONObject json;

    public ConsultantMessageModel(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getMessage() {
        return json.optString("message");
    }

    public long getTimestamp() {
        return json.optLong("timestamp");
    }

    public boolean isFromConsultant() {
        return json.optBoolean("fromConsultant");
    }
}
