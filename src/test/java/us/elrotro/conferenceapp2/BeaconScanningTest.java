package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.estimote.proximity_sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconManager;
import us.elrotro.conferenceapp2.module.beacons.service.BeaconsBootBroadcastReceiver;
import us.elrotro.conferenceapp2.ui.BaseActivity;

public class BeaconScanningTest extends SdkTestBase {

    @Test
    public void packetsNearAConfiguredBeaconShowItsDialogUntilBluetoothTurnsOff() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues beacon = new ContentValues();
        beacon.put("type", "beacons");
        beacon.put("id", "7");
        beacon.put("json", "{\"id\":7,\"uuid\":\"cafe01\",\"event\":{\"title\":\"Welcome\",\"description\":\"Hall A\",\"actionType\":\"standard\"}}");
        Database.initialize(app).getWritableDatabase().insert(Database.TABLE_ITEMS, null, beacon);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
        final List<String> broadcastUuids = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastUuids.add(intent.getStringExtra("key_intent_beacons_uuid"));
            }
        }, new IntentFilter("intent_beacons"));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BeaconsBootBroadcastReceiver receiver = new BeaconsBootBroadcastReceiver();
        BeaconManager.getInstance().setAskingForPermission(false); // an earlier test's wizard may still be asking

        receiver.onReceive(activity, new Intent(MainFragmentActivity.ACTION_START_BEACONS));
        triggerOffMainThread();
        deliver(location("cafe01", -50));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("cafe01"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        receiver.onReceive(activity, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        deliver(location("cafe01", -80), location("cafe01", -50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("cafe01"), broadcastUuids);
    }
}
