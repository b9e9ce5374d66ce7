/*
 * Holds the settings for a proximity observer: telemetry and analytics switches, secure
 * monitoring, scan power mode, scanner choice, exit timeout and an error callback, with default()
 * building one fixed instance.
 */
package com.estimote.proximity_sdk.proximity.configuration

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.ScanPowerMode
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory
import java.util.concurrent.TimeUnit

/**
 * Durations are stored as a value plus TimeUnit pair. Only onErrorAction is var, so it can be
 * reassigned after construction; the other fields change only through copy().
 */
data class ProximityObserverConfiguration(

    val telemetryReportingEnabled: Boolean,
    val telemetryReportingIntervalValue: Long,
    val telemetryReportingIntervalUnit: TimeUnit,
    val analyticsEnabled: Boolean,
    val estimoteSecureMonitoringEnabled: Boolean,
    val scanPowerMode: ScanPowerMode,
    val scannerType: (EstimoteBluetoothScannerFactory) -> BluetoothScanner,
    val exitTimeoutValue: Long,
    val exitTimeoutUnit: TimeUnit,
    var onErrorAction: (Throwable) -> Unit
) {
    companion object {

        /**
         * @return Default configuration
         */
        fun default(): ProximityObserverConfiguration {
            // Telemetry reports every 10 minutes and the exit timeout is 30 seconds. The factory's
            // simple scanner is used, and errors are ignored until onErrorAction is replaced.
            return ProximityObserverConfiguration(
                telemetryReportingEnabled = true,
                telemetryReportingIntervalValue = 10,
                telemetryReportingIntervalUnit = TimeUnit.MINUTES,
                analyticsEnabled = true,
                estimoteSecureMonitoringEnabled = true,
                scanPowerMode = ScanPowerMode.BALANCED,
                scannerType = { factory -> factory.getSimpleScanner() },
                exitTimeoutValue = 30,
                exitTimeoutUnit = TimeUnit.SECONDS,
                onErrorAction = { }
            )
        }

    }
}
