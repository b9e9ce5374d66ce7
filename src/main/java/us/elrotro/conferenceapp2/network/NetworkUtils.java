/*
 * Checks whether the device has a connected network before a request is made.
 */
package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import us.elrotro.conferenceapp2.MainFragmentActivity;

public class NetworkUtils {

    /**
     * True when the main activity's context sees a connected network.
     */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(MainFragmentActivity.getContext());
    }

    /**
     * ServerManager.get calls this overload with its own context.
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which reads as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
