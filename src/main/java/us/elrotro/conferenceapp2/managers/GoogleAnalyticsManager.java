package us.elrotro.conferenceapp2.managers;

import android.content.Context;

import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Analytics is not part of this build: events are written to the log instead.
 */
public class GoogleAnalyticsManager {
    private static final String LOG_TAG = GoogleAnalyticsManager.class.getName();

    public static void logEvent(Context context, String action, String label) {
        CustomLog.debug(LOG_TAG, action + ": " + label);
    }
}
