package us.elrotro.conferenceapp2.module;

import org.json.JSONObject;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A module of the configuration ("modules" list): id, type ("news", "timetables", ...) and name.
 */
public class ModuleModel {

    private final JSONObject json;

    public ModuleModel(JSONObject json) {
        this.json = json;
    }

    /**
     * The stored module with that id, or null when the configuration has none.
     */
    public static ModuleModel get(String id) {
        JSONObject json = Database.getInstance().getItem("modules", id);
        return json == null ? null : new ModuleModel(json);
    }
}
