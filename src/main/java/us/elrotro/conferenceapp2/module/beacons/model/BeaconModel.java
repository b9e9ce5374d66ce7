package us.elrotro.conferenceapp2.module.beacons.model;

import org.json.JSONObject;

/**
 * A beacon of the configuration ("beacons" list): its id, its device id as the proximity SDK
 * reports it (uuid), and the event it shows ("event").
 */
public class BeaconModel {

    private final JSONObject json;

    public BeaconModel(JSONObject json) {
        this.json = json;
    }

    public Integer getId() {
        return json.optInt("id");
    }

    public String getUuid() {
        return json.optString("uuid");
    }

    /**
     * The beacon's event, or null when it has none.
     */
    public BeaconEvent getEvent() {
        JSONObject event = json.optJSONObject("event");
        return event == null ? null : new BeaconEvent(event, getId());
    }
}
