/*
 * Carries one beacon's event from its JSON into a Parcelable object, so it can travel in intents
 * and bundles between components. Fields are read once in a constructor and never change. The
 * parcel constructor reads the values back in the same order writeToParcel writes them.
 */
package us.elrotro.conferenceapp2.module.beacons.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What a beacon shows: a title, a description and an action. A "standard" event only informs;
 * a "module" event opens its action, a menu action such as "news/3".
 */
public class BeaconEvent implements Parcelable {

    /**
     * The constant names are the two actionType strings, so an actionType can be matched against
     * them by name.
     */
    public enum Type {
        standard, module
    }

    private final Integer beaconId;
    private final String title;
    private final String description;
    private final String actionType;
    private final String action;

    /**
     * optString turns an absent key into an empty string, so each text field is non-null after
     * this constructor.
     */
    public BeaconEvent(JSONObject json, Integer beaconId) {
        this.beaconId = beaconId;
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.actionType = json.optString("actionType");
        this.action = json.optString("action");
    }

    private BeaconEvent(Parcel in) {
        // Reads must follow writeToParcel's order field by field; swapping two would put each
        // string into the wrong member.
        beaconId = in.readInt();
        title = in.readString();
        description = in.readString();
        actionType = in.readString();
        action = in.readString();
    }

    public Integer getBeaconId() {
        return beaconId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getActionType() {
        return actionType;
    }

    public String getAction() {
        return action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beaconId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(actionType);
        dest.writeString(action);
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds the object from a
     * parcel.
     */
    public static final Creator<BeaconEvent> CREATOR = new Creator<BeaconEvent>() {
        @Override
        public BeaconEvent createFromParcel(Parcel in) {
            return new BeaconEvent(in);
        }

        @Override
        public BeaconEvent[] newArray(int size) {
            return new BeaconEvent[size];
        }
    };
}
