/*
 * Exercises monitoring from the distance formula up to whole zone monitors fed packets through the
 * shared test scanner. The first test pins the distance, state and state-change rules at their
 * edges. The other two start a near zone on a simple or a secure monitor and compare the recorded
 * events and errors. Timeouts are driven by advancing the virtual scheduler.
 */
package com.estimote.proximity_sdk

import com.estimote.cloud.EstimoteCloud
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.proximity_sdk.exception.UnableToDetectMonitoringStateException
import com.estimote.proximity_sdk.monitoring.distance.FsplDistanceCalculator
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.ScanPowerMode
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.SimpleEstimoteMonitor
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.secure.SecureEstimoteMonitor
import com.estimote.proximity_sdk.monitoring.state.MonitoringState.INSIDE
import com.estimote.proximity_sdk.monitoring.state.MonitoringState.OUTSIDE
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChange.ENTERED
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChange.EXITED
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChange.NO_CHANGE
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChangeObserver
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateObserver
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit.SECONDS

class MonitoringTest : SdkTestBase() {

    @Test
    fun distanceAndStateRulesAtTheirEdges() {
        val fspl = FsplDistanceCalculator()
        // Measured power is -60, so rssi -60 gives 1 m. Each 20 dB weaker multiplies the distance
        // by ten, so -80 gives 10 m, and each 20 dB stronger divides it by ten, so -40 gives 0.1
        // m.
        assertEquals(listOf(0.1, 1.0, 10.0), listOf(-40, -60, -80).map { fspl.calculateDistance(it, -60) })
        val state = MonitoringStateObserver { 1.0 }
        // With a 1.0 threshold, a distance exactly on it is INSIDE, and anything beyond it, from
        // 1.001 up to Double.MAX_VALUE, is OUTSIDE.
        assertEquals(listOf(INSIDE, OUTSIDE, OUTSIDE), listOf(1.0, 1.001, Double.MAX_VALUE).map(state::stateForDistance))
        val change = MonitoringStateChangeObserver()
        // A fresh observer treats its first OUTSIDE as no change, and a repeated INSIDE is no
        // change either.
        assertEquals(listOf(NO_CHANGE, ENTERED, NO_CHANGE, EXITED),
                listOf(OUTSIDE, INSIDE, INSIDE, OUTSIDE).map(change::getChangeForNewState))
    }

    @Test
    fun simpleMonitorEntersExitsTimesOutAndReportsStopWhileInside() {
        val monitor = SimpleEstimoteMonitor(scanner, EstimoteMonitoringUseCaseFactory(30, SECONDS), ScanPowerMode.LOW_POWER)
        val handler = monitor.addMonitoringZone(nearZone(monitor, "a")).start()
        // The zone ignores "b", but the upper-case "A" already enters "a", so the id match ignores
        // case. Then -80 (10 m) exits and -60 (1 m) enters again.
        deliver(location("b", -40), location("A", -40), location("a", -80), location("a", -60))
        // 29 seconds without a packet stay under the 30-second timeout, so no exit yet.
        time.advanceTimeBy(29, SECONDS)
        assertEquals(listOf("in a", "out a", "in a"), events)
        // The 30th second times the device out, giving the fourth event, and the next packet
        // enters again.
        time.advanceTimeBy(1, SECONDS)
        deliver(location("a", -50))
        // Stopping while inside reports UnableToDetectMonitoringStateException to the error
        // action, and packets after the stop add nothing.
        handler.stop()
        deliver(location("a", -80))
        assertEquals(listOf("in a", "out a", "in a", "out a", "in a"), events)
        assertTrue(errors.single() is UnableToDetectMonitoringStateException)
    }

    @Test
    fun secureMonitorEntersOnPacketsResolvedByTheCloud() {
        EstimoteCloud.putSecurePayload("c0de", ResolvedEstimoteLocation("a", 37, 1, -60))
        val resolver = EstimoteLocationSecurePacketResolver(EstimoteCloud, 60, SECONDS, 10, SECONDS)
        val monitor = SecureEstimoteMonitor(scanner, resolver, EstimoteMonitoringUseCaseFactory(30, SECONDS), ScanPowerMode.BALANCED)
        val handler = monitor.addMonitoringZones(listOf(nearZone(monitor, "a"))).start()
        val secure = { payload: String -> EstimoteSecure(payload, MacAddress("D0:01"), -50, 0) }
        // A payload not registered with the cloud resolves to no device and produces no event.
        deliver(secure("beef"), secure("beef"))
        assertEquals(emptyList<String>(), events)
        deliver(secure("c0de"), secure("c0de"), location("a", -80))
        // The registered payload enters "a" and a plain location packet at -80 exits it. Stopping
        // while outside adds no error.
        handler.stop()
        assertEquals(listOf("in a", "out a"), events)
        assertEquals(emptyList<Throwable>(), errors)
    }
}
