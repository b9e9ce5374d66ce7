package us.elrotro.conferenceapp2.module.login;

/**
 * Posted (sticky) when the user logs out.
 */
public class LogOutUserEvent {
}
