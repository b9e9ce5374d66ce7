package us.elrotro.conferenceapp2.module.speakers;

import org.json.JSONObject;

/**
 * A speaker of an event: name and sort position.
 */
public class SpeakerModel {

    private final JSONObject json;

    public SpeakerModel(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name");
    }

    public int getSort() {
        return json.optInt("sort");
    }
}
