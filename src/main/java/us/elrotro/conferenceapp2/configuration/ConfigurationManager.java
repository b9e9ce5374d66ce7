/*
 * Holds one shared Observable that starts configuration downloads and tells its observers when a
 * new configuration has arrived. Both download methods check the isDownloading flag before
 * creating a DownloadConfigurationAsyncTask, set it after starting the task, and clear it in the
 * task's completion listener, so a second request while one is pending is ignored.
 * downloadConfiguration passes the task's result straight to the caller's listener.
 * updateApplicationIfNewConfigurationAvailable instead notifies observers and the menu when the
 * result is true and the main activity is in the foreground.
 */
package us.elrotro.conferenceapp2.configuration;

import android.content.Context;

import java.util.Observable;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceappdemo.BuildConfig;

public class ConfigurationManager extends Observable {

    private static ConfigurationManager instance;
    /**
     * True from the start of a download until its completion listener runs; while true, both
     * download methods return without doing anything and the caller's callback is never invoked.
     */
    private boolean isDownloading;

    private ConfigurationManager() {
    }

    /**
     * Created on first call; every later call returns the same object, so observers registered on
     * it keep receiving updates.
     */
    public static ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    public void downloadConfiguration(final AsyncTaskListener callback, Context context) {
        if (!isDownloading) {
            DownloadConfigurationAsyncTask task = new DownloadConfigurationAsyncTask(context);
            task.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object object) {
                    // The caller's listener is optional; the flag below is cleared either way so
                    // another download can start.
                    if (callback != null) {
                        callback.onTaskFinished(object);
                    }
                    isDownloading = false;
                }
            });
            // In builds with BuildConfig.IS_MOTHER the splash screen is also given the running
            // task.
            if (BuildConfig.IS_MOTHER) {
                SplashScreen.getInstance().setTask(task);
            }
            isDownloading = true;
        }
    }

    public void updateApplicationIfNewConfigurationAvailable(final AsyncTaskListener callback, Context context) {
        if (!isDownloading) {
            DownloadConfigurationAsyncTask task = new DownloadConfigurationAsyncTask(context);
            task.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object object) {
                    // The result is handled only while the main activity exists, is running and is
                    // not in the background; otherwise it is dropped, but the flag is still
                    // cleared below.
                    if (MainFragmentActivity.getActivity() != null && MainFragmentActivity.isRunning() && !MainFragmentActivity.isInBackground()) {
                        // A true result refreshes observers and the menu instead of calling the
                        // callback; false or null goes to the callback.
                        if (object != null && (Boolean) object) {
                            setChanged();
                            notifyObservers();
                            MenuObserver.update();
                        } else {
                            if (callback != null) {
                                callback.onTaskFinished(object);
                            }
                        }
                    }
                    isDownloading = false;
                }
            });
            isDownloading = true;
        }
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, so both calls
     * are needed, in this order.
     */
    public static void update() {
        ConfigurationManager.getInstance().setChanged();
        ConfigurationManager.getInstance().notifyObservers();
    }
}
