package com.estimote.proximity_sdk.monitoring

import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringZone
import io.reactivex.disposables.Disposable

/**
 * Monitors zones of Estimote devices: each zone's actions run when the user enters or exits it.
 */
interface EstimoteMonitor {

    fun addMonitoringZone(zone: MonitoringZone<String>): EstimoteMonitor

    fun addMonitoringZones(vararg zones: MonitoringZone<String>): EstimoteMonitor

    fun addMonitoringZones(zones: List<MonitoringZone<String>>): EstimoteMonitor

    fun zoneBuilder(): EstimoteMonitoringZone.ModeBuilder

    fun start(): Handler

    /**
     * Stops the monitoring that start() began, together with its scans.
     */
    class Handler(private val disposable: Disposable) {
        fun stop() = disposable.dispose()
    }
}
