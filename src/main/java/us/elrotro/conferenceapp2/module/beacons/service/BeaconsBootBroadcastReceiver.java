/*
 * Reacts to broadcasts on Lollipop and above. When Bluetooth reports it is off, the receiver stops
 * the shared BeaconManager. Any other action runs the Estimote requirements wizard, but only if
 * the beacon database exists and no request is already pending. When the wizard succeeds it starts
 * beacon scanning. A denial or an error makes this receiver instance stop asking. In all three
 * outcomes the manager's asking-for-permission flag is cleared, so a later broadcast can ask
 * again.
 */
package us.elrotro.conferenceapp2.module.beacons.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;

public class BeaconsBootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Once a denial or an error sets this flag, this receiver instance never starts the wizard
     * again.
     */
    private boolean isNotAccepted = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final BeaconManager beaconManager = BeaconManager.getInstance();

        // Below Lollipop the receiver does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

                // Only STATE_OFF is acted on. Turning Bluetooth back on does not start scanning
                // here; that waits for another broadcast that passes the checks below.
                if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    BeaconManager.getInstance().stop();
                }
            } else {
                // There are three guards: no earlier refusal on this instance, a beacon database
                // exists, and no wizard is already pending on the shared manager.
                if (!isNotAccepted && BeaconDbHelper.exists() && !beaconManager.isAskingForPermission()) {
                    // The flag is set before the wizard opens, so broadcasts that arrive while its
                    // dialog is pending fail the guard above and do not stack a second request.
                    beaconManager.setAskingForPermission(true);

                    RequirementsWizardFactory.createEstimoteRequirementsWizard()
                            .fulfillRequirements((Activity) context,
                                    new Function0<Unit>() {
                                        public Unit invoke() {
                                            // Scanning starts before the flag is cleared, so no
                                            // new request can begin while start is running.
                                            BeaconManager.getInstance().start(context);
                                            beaconManager.setAskingForPermission(false);
                                            return null;
                                        }
                                    },
                                    new Function1<List<? extends Requirement>, Unit>() {
                                        // The wizard reports its unmet requirements here. The list
                                        // is not read; any refusal is treated like an error.
                                        public Unit invoke(List<? extends Requirement> requirements) {
                                            isNotAccepted = true;
                                            beaconManager.setAskingForPermission(false);
                                            return null;
                                        }
                                    },
                                    new Function1<Throwable, Unit>() {
                                        public Unit invoke(Throwable throwable) {
                                            isNotAccepted = true;
                                            beaconManager.setAskingForPermission(false);
                                            return null;
                                        }
                                    }
                            );
                }
            }
        }
    }
}
