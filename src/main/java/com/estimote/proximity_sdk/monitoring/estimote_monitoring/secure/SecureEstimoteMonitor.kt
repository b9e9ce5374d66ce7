/*
 * Monitors zones by merging two Bluetooth scans into one stream of EstimoteLocation values. Secure
 * packets go through the resolver and are moved onto the io scheduler, and plain location packets
 * are then merged in. Zones are registered first, and each identifier of each zone becomes its own
 * use case from the factory. start() shares the merged stream so all use cases feed from one pair
 * of scans, and returns a handler that holds every subscription in one CompositeDisposable. Both
 * scans use the same power mode, which is read when each scan starts on subscription.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring.secure

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringUseCase
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringZone
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.ScanPowerMode
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SecureEstimoteMonitor(private val bluetoothScanner: BluetoothScanner,
                            private val securePacketResolver: EstimoteLocationSecurePacketResolver,
                            private val monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
                            private var scanPowerMode: ScanPowerMode) : EstimoteMonitor {

    /**
     * start() runs only the entries present when it is called, so use cases added afterwards are
     * picked up only by a later start().
     */
    private val monitoringUseCases = mutableListOf<MonitoringUseCase<EstimoteLocation>>()

    override fun addMonitoringZone(zone: MonitoringZone<String>): SecureEstimoteMonitor {
        zone.identifiers.forEach {
            // One use case per identifier, each with the zone's threshold formula and actions; a
            // zone with no identifiers adds nothing, and a repeated identifier adds a second use
            // case.
            monitoringUseCases += monitoringUseCaseFactory.create(it, zone.thresholdFormula, zone.onEnterAction, zone.onExitAction, zone.onErrorAction)
        }

        return this
    }

    override fun addMonitoringZones(vararg zones: MonitoringZone<String>): SecureEstimoteMonitor = apply {
        zones.forEach { addMonitoringZone(it) }
    }

    override fun addMonitoringZones(zones: List<MonitoringZone<String>>): SecureEstimoteMonitor = apply {
        zones.forEach { addMonitoringZone(it) }
    }

    override fun zoneBuilder(): EstimoteMonitoringZone.ModeBuilder = EstimoteMonitoringZone.ModeBuilder()

    override fun start(): EstimoteMonitor.Handler {
        // share() lets the first use case's subscription start both scans and the rest reuse them;
        // when every subscription is disposed, the scans are cancelled through setCancellable.
        val sharedResolvingObservable = startEstimoteSecureScanResolving()
                .mergeWithEstimoteLocationScan()
                .share()

        return sharedResolvingObservable.runAllUseCasesAndCreateHandlerToDisposeThemAtOnce()
    }

    private fun startEstimoteSecureScanResolving(): Observable<EstimoteLocation> {
        // The resolver turns the raw secure scan stream into locations; the scan itself starts
        // only when this result is subscribed.
        return securePacketResolver
                .resolveEstimoteLocation(startEstimoteSecureScan())
                .observeOn(Schedulers.io())
    }

    private fun Observable<EstimoteLocation>.mergeWithEstimoteLocationScan(): Observable<EstimoteLocation> {
        // Nothing is scanned until subscription; each packet or scan error from the scanner is
        // forwarded to the emitter.
        val estimoteLocationObservable = Observable.create<EstimoteLocation> { observableEmitter ->
            bluetoothScanner
                    .estimoteLocationScan()
                    .applyScanPowerMode()
                    .withOnPacketFoundAction { packet ->
                        observableEmitter.onNext(packet)
                    }
                    .withOnScanErrorAction { error ->
                        observableEmitter.onError(error)
                    }
                    .start()
                    .apply {
                        // Ties disposal of the subscription to stopping the running scan.
                        observableEmitter.setCancellable { cancelScan() }
                    }
        }

        // With mergeWith, an error from either stream ends the combined stream.
        return this.mergeWith(estimoteLocationObservable)
    }

    private fun Observable<EstimoteLocation>.runAllUseCasesAndCreateHandlerToDisposeThemAtOnce(): EstimoteMonitor.Handler =
            CompositeDisposable().apply {
                // Every use case subscribes to the same shared observable, and disposing the
                // handler disposes all of them together.
                monitoringUseCases.forEach { muc ->
                    add(muc.run(this@runAllUseCasesAndCreateHandlerToDisposeThemAtOnce))
                }
            }.let { EstimoteMonitor.Handler(it) }

    private fun startEstimoteSecureScan(): Observable<EstimoteSecure> {
        return Observable.create { observableEmitter ->
            bluetoothScanner
                    .estimoteSecureScan()
                    .applyScanPowerMode()
                    .withOnPacketFoundAction { packet ->
                        observableEmitter.onNext(packet)
                    }
                    .withOnScanErrorAction { error ->
                        observableEmitter.onError(error)
                    }
                    .start()
                    .apply {
                        observableEmitter.setCancellable { cancelScan() }
                    }
        }
    }

    /**
     * Two overloads exist because the location and secure launchers are separate types; both map
     * scanPowerMode to the matching builder call.
     */
    private fun BluetoothScanner.EstimoteLocationScannerScanLauncher.applyScanPowerMode(): BluetoothScanner.ScannerScanLauncher<EstimoteLocation> = when (scanPowerMode) {
        ScanPowerMode.LOW_LATENCY -> withLowLatencyPowerMode()
        ScanPowerMode.BALANCED -> withBalancedPowerMode()
        ScanPowerMode.LOW_POWER -> withLowPowerMode()
    }

    private fun BluetoothScanner.EstimoteSecureScannerScanLauncher.applyScanPowerMode(): BluetoothScanner.ScannerScanLauncher<EstimoteSecure> = when (scanPowerMode) {
        ScanPowerMode.LOW_LATENCY -> withLowLatencyPowerMode()
        ScanPowerMode.BALANCED -> withBalancedPowerMode()
        ScanPowerMode.LOW_POWER -> withLowPowerMode()
    }
}
