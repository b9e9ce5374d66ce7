// Stands in for the Estimote scanning plugin's scanner factory (com.estimote.scanning_plugin.api), which no registry
// serves. Its scanner is a plain stand-in for the Bluetooth device: deliver() hands every running scan of the packet's
// kind the packet (or a Throwable as a scan failure) on the calling thread. The power mode is not modelled.
package com.estimote.scanning_plugin.api

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.BluetoothScanner.ScannerScanLauncher
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import java.util.concurrent.CopyOnWriteArrayList

class EstimoteBluetoothScannerFactory {

    fun getSimpleScanner(): BluetoothScanner = SimpleScanner

    companion object {
        private val runningScans = CopyOnWriteArrayList<Scan<*>>()

        @JvmStatic
        fun deliver(packet: Any) = runningScans.forEach { it.deliver(packet) }
    }

    private object SimpleScanner : BluetoothScanner {
        override fun estimoteLocationScan() = object : BluetoothScanner.EstimoteLocationScannerScanLauncher {
            override fun withLowLatencyPowerMode(): ScannerScanLauncher<EstimoteLocation> = Scan(EstimoteLocation::class.java)
            override fun withBalancedPowerMode(): ScannerScanLauncher<EstimoteLocation> = Scan(EstimoteLocation::class.java)
            override fun withLowPowerMode(): ScannerScanLauncher<EstimoteLocation> = Scan(EstimoteLocation::class.java)
        }

        override fun estimoteSecureScan() = object : BluetoothScanner.EstimoteSecureScannerScanLauncher {
            override fun withLowLatencyPowerMode(): ScannerScanLauncher<EstimoteSecure> = Scan(EstimoteSecure::class.java)
            override fun withBalancedPowerMode(): ScannerScanLauncher<EstimoteSecure> = Scan(EstimoteSecure::class.java)
            override fun withLowPowerMode(): ScannerScanLauncher<EstimoteSecure> = Scan(EstimoteSecure::class.java)
        }
    }

    private class Scan<T>(private val packetType: Class<T>) : ScannerScanLauncher<T>, BluetoothScanner.ScanHandler {
        private lateinit var onPacketFound: (T) -> Unit
        private lateinit var onScanError: (Throwable) -> Unit

        override fun withOnPacketFoundAction(action: (T) -> Unit) = apply { onPacketFound = action }
        override fun withOnScanErrorAction(action: (Throwable) -> Unit) = apply { onScanError = action }
        override fun start() = apply { runningScans += this }
        override fun cancelScan() { runningScans -= this }

        fun deliver(packet: Any) = when {
            packet is Throwable -> onScanError(packet)
            packetType.isInstance(packet) -> onPacketFound(packetType.cast(packet))
            else -> Unit
        }
    }
}
