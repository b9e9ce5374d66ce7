package com.estimote.proximity_sdk.monitoring.state

/**
 * Inside up to and including the zone's threshold distance, outside beyond it.
 */
internal class MonitoringStateObserver(private val thresholdFormula: () -> Double) {
    fun stateForDistance(distance: Double): MonitoringState =
            if (distance <= thresholdFormula()) MonitoringState.INSIDE else MonitoringState.OUTSIDE
}
