package com.estimote.proximity_sdk

import com.estimote.cloud.EstimoteCloud
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/**
 * Runs the SDK in the test thread: io and main thread work at once, computation (delays, timeouts)
 * on [time]. Zone actions are recorded in [events] and [errors].
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    protected val time = TestScheduler()
    protected val events = mutableListOf<String>()
    protected val errors = mutableListOf<Throwable>()
    protected val scanner = EstimoteBluetoothScannerFactory().getSimpleScanner()

    @Before
    fun setUpSchedulers() {
        RxJavaPlugins.setComputationSchedulerHandler { time }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        EstimoteCloud.clear()
    }

    @After
    fun resetSchedulers() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** An Estimote Location packet with measured power -60: rssi -60 is 1 m away, -80 is 10 m. */
    protected fun location(deviceId: String, rssi: Int) = ScannedEstimoteLocation(MacAddress("D0:00"), rssi, 0, deviceId, 0, 0, -60)

    /** Runs due computation work, such as an observer's start that reads Room, off the main thread as Room requires. */
    protected fun triggerOffMainThread() = thread { time.triggerActions() }.join()

    protected fun deliver(vararg packets: Any) = packets.forEach {
        EstimoteBluetoothScannerFactory.deliver(it)
        time.triggerActions()
    }

    protected fun nearZone(monitor: EstimoteMonitor, deviceId: String) = monitor.zoneBuilder().inNearMode()
            .forDeviceIds(listOf(deviceId))
            .withOnEnterAction { events += "in $it" }
            .withOnExitAction { events += "out $it" }
            .withOnErrorAction { errors += it }
            .create()
}

/** A scanned Estimote Location packet, as the tests hand it to the scanner. */
data class ScannedEstimoteLocation(
        override val macAddress: MacAddress,
        override val rssi: Int,
        override val timestamp: Long,
        override val deviceId: String,
        override val channel: Int,
        override val protocolVersion: Int,
        override val measuredPower: Int
) : EstimoteLocation
