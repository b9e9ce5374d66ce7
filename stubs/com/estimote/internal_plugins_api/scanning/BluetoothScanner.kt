// Stands in for the Estimote scanning plugin's API (com.estimote.internal_plugins_api.scanning), which no registry serves:
// a scanner of Estimote Location and Estimote Secure packets, launched with a power mode and stopped through its handler.
package com.estimote.internal_plugins_api.scanning

interface BluetoothScanner {

    fun estimoteLocationScan(): EstimoteLocationScannerScanLauncher

    fun estimoteSecureScan(): EstimoteSecureScannerScanLauncher

    interface EstimoteLocationScannerScanLauncher {
        fun withLowLatencyPowerMode(): ScannerScanLauncher<EstimoteLocation>
        fun withBalancedPowerMode(): ScannerScanLauncher<EstimoteLocation>
        fun withLowPowerMode(): ScannerScanLauncher<EstimoteLocation>
    }

    interface EstimoteSecureScannerScanLauncher {
        fun withLowLatencyPowerMode(): ScannerScanLauncher<EstimoteSecure>
        fun withBalancedPowerMode(): ScannerScanLauncher<EstimoteSecure>
        fun withLowPowerMode(): ScannerScanLauncher<EstimoteSecure>
    }

    interface ScannerScanLauncher<T> {
        fun withOnPacketFoundAction(action: (T) -> Unit): ScannerScanLauncher<T>
        fun withOnScanErrorAction(action: (Throwable) -> Unit): ScannerScanLauncher<T>
        fun start(): ScanHandler
    }

    interface ScanHandler {
        fun cancelScan()
    }
}
