/*
 * Wraps one user's JSON object and reads each field on demand through the org.json opt getters,
 * which never throw on a missing or mistyped key. get builds a model from the stored "users" item
 * with the given id.
 */
package us.elrotro.conferenceapp2.module.networking;

import org.json.JSONObject;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A conference user ("users" list of the configuration). Absent text fields read as "" and
 * absent counters as 0.
 */
public class UserModel {

    /**
     * Nothing is copied, so each getter reads the JSON at call time and a later change to this
     * object shows in the next call.
     */
    private final JSONObject json;

    public UserModel(JSONObject json) {
        this.json = json;
    }

    /**
     * The stored user with that id, or null.
     */
    public static UserModel get(String id) {
        JSONObject json = Database.getInstance().getItem("users", id);
        // The model is only built when getItem finds an item; callers must handle null.
        return json == null ? null : new UserModel(json);
    }

    public String getId() {
        // optString turns a non-string value into text, so a numeric id 42 reads as "42" and a
        // JSON null reads as "null".
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getPhotoUrl() {
        return json.optString("photoUrl");
    }

    public String getPhotoThumbUrl() {
        return json.optString("photoThumbUrl");
    }

    public String getMail() {
        return json.optString("mail");
    }

    public String getRole() {
        return json.optString("role");
    }

    public String getColor() {
        return json.optString("color");
    }

    public String getOrganization() {
        return json.optString("organization");
    }

    public String getStatus() {
        return json.optString("status");
    }

    public String getFacebookProfileUrl() {
        return json.optString("facebookProfileUrl");
    }

    public String getTwitterProfileUrl() {
        return json.optString("twitterProfileUrl");
    }

    public String getLinkedInProfileUrl() {
        return json.optString("linkedInProfileUrl");
    }

    public String getGooglePlusProfileUrl() {
        return json.optString("googlePlusProfileUrl");
    }

    public String getFacebookId() {
        // The ids and the profile URLs are separate keys; one can be filled while the other reads
        // as "".
        return json.optString("facebookId");
    }

    public String getTwitterId() {
        return json.optString("twitterId");
    }

    public String getLinkedInId() {
        return json.optString("linkedInId");
    }

    public String getGooglePlusId() {
        return json.optString("googlePlusId");
    }

    public int getFacebookFriendsCounter() {
        // optInt also parses numeric text and truncates decimals, so "120" gives 120 and 3.7 gives
        // 3; other text gives 0.
        return json.optInt("facebookFriendsCounter");
    }

    public int getTwitterFollowersCounter() {
        return json.optInt("twitterFollowersCounter");
    }

    public int getLinkedInConnectionsCounter() {
        return json.optInt("linkedInConnectionsCounter");
    }

    public int getGooglePlusFriendsCounter() {
        return json.optInt("googlePlusFriendsCounter");
    }

    public boolean isBlocked() {
        // optBoolean accepts true or the text "true" in any case; anything else, or an absent key,
        // gives false.
        return json.optBoolean("blocked");
    }

    public boolean isOnline() {
        return json.optBoolean("online");
    }
}
