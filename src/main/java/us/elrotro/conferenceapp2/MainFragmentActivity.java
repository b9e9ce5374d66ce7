/*
 * Starts the app's shared services, then either shows the no-configuration screen while a
 * configuration downloads or launches the default module at once. Static fields expose the current
 * instance, the application context and the running and foreground flags to other classes. A
 * receiver registered in onCreate and unregistered in onDestroy forwards Bluetooth state changes
 * and the app's start-beacons broadcast to BeaconsBootBroadcastReceiver. When the configuration is
 * ready, onConfigurationReady counts the entrance, loads banners, starts beacons if their database
 * exists and handles the current intent. Intents that arrive later take the same path through
 * onNewIntent.
 */
package us.elrotro.conferenceapp2;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.banners.BannersManager;
import us.elrotro.conferenceapp2.module.banners.PopupManager;
import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;
import us.elrotro.conferenceapp2.module.beacons.fragment.BeaconDialogFragment;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconsBootBroadcastReceiver;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.notifications.local.LocalNotificationManager;
import us.elrotro.conferenceapp2.ui.BaseActivity;

/**
 * The app's start. Without a stored configuration it shows NoConfigurationScreen and downloads one; with one it shows the
 * default module. Modules are shown in the activity's content view.
 */
public class MainFragmentActivity extends BaseActivity {

    /**
     * Broadcast inside this app's package once a configuration is ready and the beacon database
     * exists; this activity's own receiver listens for it.
     */
    public static final String ACTION_START_BEACONS = "us.elrotro.conferenceapp2.START_BEACONS";

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so an
     * older instance's destroy leaves a newer one in place.
     */
    private static MainFragmentActivity activity;
    private static Context context;
    private static boolean running;
    /**
     * True except between onResume and onPause.
     */
    private static boolean inBackground = true;

    /**
     * BeaconsBootBroadcastReceiver casts its context to Activity, so it is handed this activity.
     */
    private final BroadcastReceiver beaconsReceiver = new BroadcastReceiver() {
        private final BeaconsBootBroadcastReceiver receiver = new BeaconsBootBroadcastReceiver();

        @Override
        public void onReceive(Context context, Intent intent) {
            receiver.onReceive(MainFragmentActivity.this, intent);
        }
    };

    public static MainFragmentActivity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        running = true;

        SharedPrefManager.initialize(context);
        Database.initialize(context);
        LocalNotificationManager.initialize(context);
        // The image loader is a process-wide singleton, so only the first create configures it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        NoConfigurationScreen.initialize(this);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ACTION_START_BEACONS);
        registerReceiver(beaconsReceiver, filter);

        // No default menu row counts as no stored configuration, and the download listener decides
        // whether to continue or reset the screen.
        if (MenuModel.getDefaultMenuRow() == null) {
            NoConfigurationScreen.getInstance().show();
            downloadConfiguration();
        } else {
            onConfigurationReady();
        }
    }

    /**
     * NoConfigurationObserver also calls this to try again.
     */
    public void downloadConfiguration() {
        ConfigurationManager.getInstance().downloadConfiguration(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object object) {
                // The result is read as a success flag: null or false only resets the screen and
                // does not reach onConfigurationReady.
                if (object != null && (Boolean) object) {
                    NoConfigurationScreen.getInstance().dismiss();
                    onConfigurationReady();
                } else {
                    NoConfigurationScreen.getInstance().reset();
                }
            }
        }, this);
    }

    private void onConfigurationReady() {
        ModuleManager.getInstance().launchModuleAndFindSelection(MenuModel.getDefaultMenuRow().getAction());
        // Each start is an entrance: it is counted under the key that PopupManager decides from.
        new BannersManager(null, "popupCounterView").updateEntranceCounterForPopup();
        PopupManager popupManager = new PopupManager(this, getSupportFragmentManager());
        popupManager.updateEntranceCounterForPopup();
        popupManager.loadBanners();
        // setPackage keeps the broadcast inside this app, where the activity's own receiver picks
        // it up.
        if (BeaconDbHelper.exists()) {
            sendBroadcast(new Intent(ACTION_START_BEACONS).setPackage(getPackageName()));
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so an onConfigurationReady that runs after this
        // handles the new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Acts on a reminder's tap (action 24) and on a beacon event (ACTION_BEACONS 29).
     */
    private void handleIntent(Intent intent) {
        // Both extras default to 0, so an intent without them does nothing here.
        if (intent.getIntExtra("action", 0) == 24) {
            ModuleManager.getInstance().launchModuleAndFindSelection(intent.getStringExtra("module_action"));
        } else if (intent.getIntExtra("ACTION_BEACONS", 0) == 29) {
            BeaconEvent beaconEvent = intent.getParcelableExtra("BEACON_MODEL");
            // A notification tap shows the event in a dialog; otherwise only an event whose action
            // type is not standard, ignoring case, launches its module.
            if (intent.getBooleanExtra("IS_NOTIFICATION", false)) {
                BeaconDialogFragment.show(getSupportFragmentManager(), beaconEvent);
            } else if (beaconEvent != null && !beaconEvent.getActionType().equalsIgnoreCase(BeaconEvent.Type.standard.name())) {
                ModuleManager.getInstance().launchModuleAndFindSelection(beaconEvent.getAction());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        // Update checks start only once a configuration exists; before that, the download started
        // in onCreate applies.
        if (MenuModel.getDefaultMenuRow() != null) {
            ConfigurationManager.getInstance().updateApplicationIfNewConfigurationAvailable(null, this);
        }
    }

    @Override
    protected void onPause() {
        inBackground = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(beaconsReceiver);
        running = false;
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
