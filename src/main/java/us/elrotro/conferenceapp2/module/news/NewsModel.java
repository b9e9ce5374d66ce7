package us.elrotro.conferenceapp2.module.news;

import org.json.JSONObject;

/**
 * A news item ("news" list of the configuration). The date is epoch seconds as a string and the
 * type is its source's type ("news", "facebook", "twitter", "youtube", "rss", "instagram").
 */
public class NewsModel {

    private final JSONObject json;

    public NewsModel(JSONObject json) {
        this.json = json;
    }

    public String getDate() {
        return json.optString("date");
    }

    public String getText() {
        return json.optString("text");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPhotoUrl() {
        return json.optString("photoUrl");
    }

    public String getUrl() {
        return json.optString("url");
    }
}
