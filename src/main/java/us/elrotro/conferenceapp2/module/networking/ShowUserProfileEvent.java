package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted (sticky) to open a user's profile.
 */
public class ShowUserProfileEvent {

    private final String userId;

    public ShowUserProfileEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
