package us.elrotro.conferenceapp2.module.menu;

import android.app.Activity;

/**
 * Menu of the app. In IS_MOTHER builds it leads back to the mother app.
 */
public class MenuFragment {

    /**
     * Leaves this app for the mother app that started it, by finishing the activity.
     */
    public static void returnToMother(Activity activity) {
        activity.finish();
    }
}
