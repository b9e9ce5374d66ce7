/*
 * Holds a beacon's numeric id and its uuid string, with equality that ignores the case of the
 * uuid. hashCode lowercases the uuid so objects that are equal under equals also share a hash
 * code, which keeps them consistent in hash sets and maps.
 */
package us.elrotro.conferenceapp2.module.beacons.model;

import java.util.Objects;

public class BeaconShown {

    private Integer id;
    private String uuid;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    // constructor

    public BeaconShown(Integer id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public BeaconShown() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass check means an instance of any subclass never equals a plain BeaconShown.
        if (o == null || getClass() != o.getClass())
            return false;
        BeaconShown that = (BeaconShown) o;
        // Example: (1, "AB-cd") equals (1, "ab-CD"). A null uuid matches only another null uuid,
        // and null ids match through Objects.equals.
        return Objects.equals(id, that.id) &&
                (uuid == null ? that.uuid == null : uuid.equalsIgnoreCase(that.uuid));
    }

    @Override
    public int hashCode() {
        // uuid is compared case-insensitively in equals
        return Objects.hash(id, uuid == null ? null : uuid.toLowerCase());
    }
}
