/*
 * Wraps one stored banner's JSON and reads each field on demand through the opt getters. getAll()
 * builds one model per stored row, in the configuration document's order.
 */
package us.elrotro.conferenceapp2.module.banners;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A banner of the configuration ("banners" list). sourceComponentId is the component (screen) it
 * shows on; absent addresses read as null.
 */
public class BannerModel {

    private final JSONObject json;

    public BannerModel(JSONObject json) {
        this.json = json;
    }

    public static List<BannerModel> getAll() {
        List<BannerModel> banners = new ArrayList<>();
        for (JSONObject json : Database.getInstance().getItems("banners")) {
            banners.add(new BannerModel(json));
        }
        return banners;
    }

    public int getId() {
        return json.optInt("id");
    }

    public Integer getSourceComponentId() {
        // has() tells an absent key from 0; optInt alone would give 0 for a missing key and tie
        // the banner to component 0.
        return json.has("sourceComponentId") ? json.optInt("sourceComponentId") : null;
    }

    public BannerType getType() {
        // optString gives "" for an absent key, and valueOf then throws IllegalArgumentException,
        // as it does for any name other than TOP, DOWN or POPUP.
        return BannerType.valueOf(json.optString("type"));
    }

    public String getRedirectUrl() {
        return json.optString("redirectUrl", null);
    }

    public String getBannerUrl() {
        return json.optString("bannerUrl", null);
    }

    public String getPopupUrl() {
        return json.optString("popupUrl", null);
    }
}
