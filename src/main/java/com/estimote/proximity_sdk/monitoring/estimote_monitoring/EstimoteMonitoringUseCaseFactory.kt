/*
 * Builds one EstimoteMonitoringUseCase per identifier; the only thing these use cases share is the
 * exit timeout given at construction. Each create() call makes new distance, state and
 * state-change objects, so the use cases share no monitoring state. Each one starts as outside.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.monitoring.MonitoringUseCase
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.distance.FsplDistanceCalculator
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChangeObserver
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateObserver
import java.util.concurrent.TimeUnit

/**
 * Each use case gets its own state, and reports exit after the exit timeout passes without packets.
 */
internal class EstimoteMonitoringUseCaseFactory(
        private val exitTimeoutValue: Long,
        private val exitTimeoutUnit: TimeUnit
) : MonitoringUseCaseFactory<String, EstimoteLocation> {

    /**
     * The threshold formula goes into MonitoringStateObserver, which calls it on every
     * stateForDistance call. A formula whose result changes therefore moves the boundary without
     * recreating the use case.
     */
    override fun create(identifier: String,
                        thresholdFormula: () -> Double,
                        onEnterAction: (String) -> Unit,
                        onExitAction: (String) -> Unit,
                        onErrorAction: (Throwable) -> Unit): MonitoringUseCase<EstimoteLocation> =
            EstimoteMonitoringUseCase(identifier, onEnterAction, onExitAction, onErrorAction, FsplDistanceCalculator(),
                    MonitoringStateObserver(thresholdFormula), MonitoringStateChangeObserver(), exitTimeoutValue, exitTimeoutUnit)
}
