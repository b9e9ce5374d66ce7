/*
 * Runs the beacon path under Robolectric with location permission granted, location on and
 * Bluetooth on. A local receiver on "intent_beacons" records the "key_intent_beacons_uuid" extra
 * of each broadcast, and EstimoteCloud knows HALL under "conference_beacons". A start intent sent
 * to the boot receiver begins scanning, and one packet for HALL must add a fragment tagged with
 * HALL. After Bluetooth is switched off and the receiver is told, two more packets must bring no
 * further broadcast, so the list holds HALL exactly once.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.estimote.cloud.EstimoteCloud;
import com.estimote.proximity_sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.elrotro.conferenceapp2.module.beacons.service.BeaconManager;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconsBootBroadcastReceiver;
import us.elrotro.conferenceapp2.ui.BaseActivity;

public class BeaconScanningTest extends SdkTestBase {

    /**
     * One identifier serves three roles: the device put into EstimoteCloud, the expected fragment
     * tag and the expected broadcast extra.
     */
    private static final String HALL = "d3c1a0f2b7e94c5a8e6f0b1c2d3e4f5a";

    @Test
    public void packetsNearAConfiguredBeaconShowItsDialogUntilBluetoothTurnsOff() throws Exception {
        Context context = TestSetup.init();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setState(BluetoothAdapter.STATE_ON);
        // Broadcasts are appended in arrival order, and the last assertion compares the whole
        // list, so a second broadcast for HALL would fail it as surely as a missing one.
        final List<String> broadcastUuids = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastUuids.add(intent.getStringExtra("key_intent_beacons_uuid"));
            }
        }, new IntentFilter("intent_beacons"));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EstimoteCloud.INSTANCE.putDevice(HALL, "conference_beacons", Collections.<String, String>emptyMap());
        BeaconsBootBroadcastReceiver receiver = new BeaconsBootBroadcastReceiver();
        BeaconManager.getInstance().setAskingForPermission(false); // an earlier test's wizard may still be asking

        // The start is sent straight to the receiver's onReceive with the activity as context, not
        // through the system's broadcast delivery.
        receiver.onReceive(activity, new Intent(MainFragmentActivity.ACTION_START_BEACONS));
        triggerOffMainThread();
        // One packet is enough for the dialog. The fragment lookup passes only after
        // TestSetup.idle() has run the main-thread work the packet posted.
        deliver(location(HALL, -50));
        TestSetup.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HALL));

        // Changing the shadow adapter's state alone notifies no one, so the state-change intent is
        // then handed to the receiver by hand.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        receiver.onReceive(activity, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Both packets come after the receiver has seen Bluetooth off. Had either reached the app,
        // the broadcast list would hold HALL twice.
        deliver(location(HALL, -80), location(HALL, -50));
        TestSetup.idle();
        assertEquals(Collections.singletonList(HALL), broadcastUuids);
    }
}
