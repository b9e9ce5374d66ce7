package us.elrotro.conferenceapp2.configuration;

import us.elrotro.conferenceapp2.MainFragmentActivity;

/**
 * Tells the application that the no-configuration screen asks for the configuration again.
 */
public class NoConfigurationObserver {

    public static void notifyApplication() {
        MainFragmentActivity activity = MainFragmentActivity.getActivity();
        if (activity != null) {
            activity.downloadConfiguration();
        }
    }
}
