package us.elrotro.conferenceapp2.module.login;

/**
 * Posted (sticky) when the current user's profile changes, e.g. on logout.
 */
public class ProfileChangedEvent {
}
