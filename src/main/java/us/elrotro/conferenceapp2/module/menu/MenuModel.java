package us.elrotro.conferenceapp2.module.menu;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A menu row of the configuration ("menu" list). Its action is "moduleType/moduleId", e.g.
 * "news/3"; the row marked "default" is the one shown at start.
 */
public class MenuModel {

    private final JSONObject json;

    public MenuModel(JSONObject json) {
        this.json = json;
    }

    public static List<MenuModel> getAll() {
        List<MenuModel> rows = new ArrayList<>();
        for (JSONObject json : Database.getInstance().getItems("menu")) {
            rows.add(new MenuModel(json));
        }
        return rows;
    }

    /**
     * The row marked "default", else the first row; null when no configuration is stored.
     */
    public static MenuModel getDefaultMenuRow() {
        List<MenuModel> rows = getAll();
        for (MenuModel row : rows) {
            if (row.json.optBoolean("default")) {
                return row;
            }
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    public String getAction() {
        return json.optString("action");
    }
}
