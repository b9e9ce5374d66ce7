/*
 * Thin logging wrapper: debug messages go out only in non-production builds, while production
 * messages always log at info level, under the app name as tag in production builds.
 */
package us.elrotro.conferenceapp2.utils;

import android.content.res.Resources;
import android.util.Log;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

public class CustomLog {
    private static final boolean DEBUG =  !BuildConfig.IN_PRODUCTION;

    public static void debug(String tag, String msg) {
        if (DEBUG) { Log.d(tag, msg); }
    }

    public static void production(String tag, String msg) {
        try {
            // In production builds, a null context or missing string skips the log silently.
            if (!DEBUG) { tag = MainFragmentActivity.getContext().getResources().getString(R.string.app_name); }
            Log.i(tag, msg);
        }
        catch (NullPointerException e) { if (DEBUG) e.printStackTrace(); } catch (Resources.NotFoundException e) { if (DEBUG) { e.printStackTrace(); } }
    }

}
