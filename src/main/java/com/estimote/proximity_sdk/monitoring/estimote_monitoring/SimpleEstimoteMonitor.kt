/*
 * Collects monitoring use cases for the identifiers of the added zones. On start, it opens one
 * Bluetooth scan for Estimote Location packets and runs every collected use case on it. All of
 * them are bundled into a single handler. The chosen power mode sets how the scan launcher is
 * configured.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringUseCase
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.MonitoringZone

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

internal class SimpleEstimoteMonitor(
        private val bluetoothScanner: BluetoothScanner,
        private val monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
        private var scanPowerMode: ScanPowerMode
) : EstimoteMonitor {

    /**
     * start() reads this list as it is at that moment, so zones added afterwards are not in the
     * returned handler.
     */
    private val monitoringUseCases = mutableListOf<MonitoringUseCase<EstimoteLocation>>()

    override fun addMonitoringZone(zone: MonitoringZone<String>): SimpleEstimoteMonitor {
        // Each identifier gets its own use case, so a duplicated identifier is monitored twice and
        // its callbacks fire twice.
        zone.identifiers.forEach { identifier ->
            monitoringUseCases.add(monitoringUseCaseFactory.create(
                    identifier,
                    zone.thresholdFormula,
                    zone.onEnterAction,
                    zone.onExitAction,
                    zone.onErrorAction
            ))
        }
        return this
    }

    override fun addMonitoringZones(vararg zones: MonitoringZone<String>): SimpleEstimoteMonitor {
        zones.forEach(::addMonitoringZone)
        return this
    }

    override fun addMonitoringZones(zones: List<MonitoringZone<String>>): SimpleEstimoteMonitor {
        zones.forEach(::addMonitoringZone)
        return this
    }

    override fun zoneBuilder(): EstimoteMonitoringZone.ModeBuilder =
            EstimoteMonitoringZone.ModeBuilder()

    /**
     * share() makes all use cases use one scan. The scan starts with the first subscriber and is
     * cancelled when the last one disposes. With no use cases, no scan starts.
     */
    override fun start(): EstimoteMonitor.Handler =
            startEstimoteLocationScan(bluetoothScanner)
                    .share()
                    .let(::runAllUseCasesAndCreateHandlerToDisposeThemAtOnce)

    private fun startEstimoteLocationScan(scanner: BluetoothScanner): Observable<EstimoteLocation> =
            Observable.create<EstimoteLocation> { emitter ->
                val scanningHandler = scanner.estimoteLocationScan()
                        .applyScanPowerMode()
                        .withOnPacketFoundAction(emitter::onNext)
                        .withOnScanErrorAction(emitter::onError)
                        .start()

                // Disposing the subscription cancels the hardware scan.
                emitter.setCancellable { scanningHandler.cancelScan() }
            }

    /**
     * The handler wraps one CompositeDisposable, so disposing it stops all use cases together.
     */
    private fun runAllUseCasesAndCreateHandlerToDisposeThemAtOnce(scan: Observable<EstimoteLocation>) =
            monitoringUseCases
                    .fold(CompositeDisposable()) { compositeDisposable, useCase ->
                        compositeDisposable.add(useCase.run(scan))
                        compositeDisposable
                    }
                    .let { EstimoteMonitor.Handler(it) }

    private fun BluetoothScanner.EstimoteLocationScannerScanLauncher.applyScanPowerMode(): BluetoothScanner.ScannerScanLauncher<EstimoteLocation> =
            when (scanPowerMode) {
                ScanPowerMode.LOW_LATENCY -> withLowLatencyPowerMode()
                ScanPowerMode.BALANCED -> withBalancedPowerMode()
                ScanPowerMode.LOW_POWER -> withLowPowerMode()
            }
}
