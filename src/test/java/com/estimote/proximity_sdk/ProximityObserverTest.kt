/*
 * Runs a full proximity observer on a tag zone of 2 m, with secure monitoring off and errors
 * recorded. It checks that enter actions receive the device's cloud attachments.
 */
package com.estimote.proximity_sdk

import com.estimote.cloud.EstimoteCloud
import com.estimote.proximity_sdk.exception.UnableToDetectMonitoringStateException
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ProximityObserverTest : SdkTestBase() {

    @Test
    fun observerCallsTheZoneActionsWithTheDeviceContextUntilStopped() {
        EstimoteCloud.putDevice("a", "hall", mapOf("floor" to "1"))
        // Device "b" has another tag, so its strong packet is ignored.
        EstimoteCloud.putDevice("b", "lobby", emptyMap())
        val configuration = ProximityObserverConfiguration.default()
                .copy(estimoteSecureMonitoringEnabled = false, onErrorAction = { errors += it })
        val observer = ProximityObserverBuilder(RuntimeEnvironment.getApplication(), configuration).build()
        val handler = observer.addProximityZone(observer.zoneBuilder().forTag("hall").inCustomRange(2.0)
                .withOnEnterAction { events += "in ${it.info.deviceId} ${it.attachments}" }
                .withOnExitAction { events += "out ${it.info.deviceId}" }
                .create()).start()
        triggerOffMainThread()
        // With measured power -60, -65 is about 1.8 m and enters, -70 is about 3.2 m and exits,
        // and -60 at 1 m enters again.
        deliver(location("b", -40), location("a", -65), location("a", -70), location("a", -60))
        // Stopping while inside gives the single error, and the packet after the stop adds
        // nothing.
        handler.stop()
        deliver(location("a", -80))
        assertEquals(listOf("in a {floor=1}", "out a", "in a {floor=1}"), events)
        assertTrue(errors.single() is UnableToDetectMonitoringStateException)
    }
}
