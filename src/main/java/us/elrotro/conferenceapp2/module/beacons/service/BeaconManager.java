package us.elrotro.conferenceapp2.module.beacons.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.estimote.proximity_sdk.proximity.ProximityContext;
import com.estimote.proximity_sdk.proximity.ProximityObserver;
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observes the configured beacons through the proximity SDK and broadcasts "intent_beacons" with
 * the beacon's uuid (its device id) when the user comes near one.
 */
public class BeaconManager {

    /**
     * The conference's beacons carry this one tag in the beacon cloud.
     */
    private static final String BEACONS_TAG = "conference_beacons";

    private static BeaconManager instance;
    private ProximityObserver.Handler observationHandler;
    private boolean askingForPermission = false;

    private BeaconManager() {
    }

    public static synchronized BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    /**
     * Starts observing the beacons of the current configuration; a running observation is stopped
     * first.
     */
    public void start(Context context) {
        stop();
        final Context appContext = context.getApplicationContext();
        ProximityObserver proximityObserver = new ProximityObserverBuilder(appContext).build();
        proximityObserver.addProximityZone(proximityObserver.zoneBuilder()
                .forTag(BEACONS_TAG)
                .inNearRange()
                .withOnEnterAction(new Function1<ProximityContext, Unit>() {
                    public Unit invoke(ProximityContext proximityContext) {
                        Intent intent = new Intent("intent_beacons");
                        intent.putExtra("key_intent_beacons_uuid", proximityContext.getInfo().getDeviceId());
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                        return Unit.INSTANCE;
                    }
                })
                .create());
        observationHandler = proximityObserver.start();
    }

    public void stop() {
        if (observationHandler != null) {
            observationHandler.stop();
            observationHandler = null;
        }
    }

    public boolean isAskingForPermission() {
        return askingForPermission;
    }

    public void setAskingForPermission(boolean askingForPermission) {
        this.askingForPermission = askingForPermission;
    }
}
