/*
 * Base activity that, while resumed, listens on the app-local broadcast bus for beacon events,
 * shows a beacon dialog for each, and forwards that dialog's button press to MainFragmentActivity
 * with the beacon event attached. Registering in onResume and unregistering in onPause keeps
 * dialogs from being shown while the activity is paused.
 */
package us.elrotro.conferenceapp2.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.beacons.fragment.BeaconDialogFragment;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;

public class BaseActivity extends FragmentActivity implements BeaconDialogFragment.BeaconsDialogClickListener{

    @Override
    public void onBeaconsDialogButtonClicked(final BeaconEvent beaconEvent) {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.putExtra("ACTION_BEACONS", 29);
        intent.putExtra("BEACON_MODEL", beaconEvent);
        intent.putExtra("IS_NOTIFICATION", false);
        // SINGLE_TOP means an instance already at the top of its task gets this intent through
        // onNewIntent rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // Shows the beacon dialog when the beacons service broadcasts an event
    private BroadcastReceiver beaconsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("key_intent_beacons_uuid");
            // An intent without this extra yields a null uuid here.
            BeaconDialogFragment.showDialog(getSupportFragmentManager(), uuid);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(beaconsBroadcastReceiver, new IntentFilter("intent_beacons"));
        LocalBroadcastManager.getInstance(this).registerReceiver(beaconsBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A single call drops the receiver from both filters registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(beaconsBroadcastReceiver);
    }
}
