package us.elrotro.conferenceapp2.module.banners;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A banners component of the configuration ("bannersComponents" list); banners show only when
 * the configuration has one.
 */
public class BannersComponentModel {

    private final JSONObject json;

    public BannersComponentModel(JSONObject json) {
        this.json = json;
    }

    public static List<BannersComponentModel> getAll() {
        List<BannersComponentModel> components = new ArrayList<>();
        for (JSONObject json : Database.getInstance().getItems("bannersComponents")) {
            components.add(new BannersComponentModel(json));
        }
        return components;
    }
}
