package com.estimote.proximity_sdk.monitoring.state

/**
 * Compares each new state with the last one, which starts as outside, and keeps the new one.
 */
internal class MonitoringStateChangeObserver {

    private var lastState = MonitoringState.OUTSIDE

    @Synchronized
    fun getChangeForNewState(state: MonitoringState): MonitoringStateChange {
        val change = when {
            state == lastState -> MonitoringStateChange.NO_CHANGE
            state == MonitoringState.INSIDE -> MonitoringStateChange.ENTERED
            else -> MonitoringStateChange.EXITED
        }
        lastState = state
        return change
    }
}
