package us.elrotro.conferenceapp2.module.news;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A news source of a news module ("newsSources" list of the configuration): its type and name.
 */
public class NewsSourcesModel {

    private final JSONObject json;

    public NewsSourcesModel(JSONObject json) {
        this.json = json;
    }

    /**
     * The stored sources of that module in the configuration's order; none for a null id.
     */
    public static List<NewsSourcesModel> getByModuleId(String moduleId) {
        List<NewsSourcesModel> sources = new ArrayList<>();
        for (JSONObject json : Database.getInstance().getItems("newsSources")) {
            if (json.optString("moduleId").equals(moduleId)) {
                sources.add(new NewsSourcesModel(json));
            }
        }
        return sources;
    }

    public String getType() {
        return json.optString("type");
    }

    public String getName() {
        return json.optString("name");
    }
}
