/*
 * Assembles the proximity stack. It builds a scanner from the configured factory, a use case
 * factory carrying the exit timeout, and either the secure or the plain monitor depending on the
 * configuration flag. It also builds a Room database and a repository backed by it and the cloud,
 * and wraps the observation use case in an observer. Nothing starts scanning here. Each build()
 * call creates all of these anew, with a database on the same file name.
 */
package com.estimote.proximity_sdk.proximity

import android.arch.persistence.room.Room
import android.content.Context
import com.estimote.cloud.EstimoteCloud
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.SimpleEstimoteMonitor
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.secure.SecureEstimoteMonitor
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration
import com.estimote.proximity_sdk.proximity.repository.CloudAndLocalStorageProximityRepository
import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory
import java.util.concurrent.TimeUnit

/**
 * Builds a [ProximityObserver] as [configuration] sets it up. The telemetry and analytics settings
 * are not read.
 */
class ProximityObserverBuilder @JvmOverloads constructor(
        private val context: Context,
        private val configuration: ProximityObserverConfiguration = ProximityObserverConfiguration.default()
) {

    fun build(): ProximityObserver {
        // scannerType is called with the factory, so the configuration decides which scanner is
        // made.
        val scanner = configuration.scannerType(EstimoteBluetoothScannerFactory())
        val monitoringUseCaseFactory = EstimoteMonitoringUseCaseFactory(configuration.exitTimeoutValue, configuration.exitTimeoutUnit)
        val monitor = if (configuration.estimoteSecureMonitoringEnabled) {
            // Only the secure branch builds a packet resolver, using the two payload timeouts
            // below.
            val resolver = EstimoteLocationSecurePacketResolver(EstimoteCloud,
                    PAYLOAD_FIXED_TIMEOUT_SECONDS, TimeUnit.SECONDS, PAYLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            SecureEstimoteMonitor(scanner, resolver, monitoringUseCaseFactory, configuration.scanPowerMode)
        } else {
            SimpleEstimoteMonitor(scanner, monitoringUseCaseFactory, configuration.scanPowerMode)
        }
        // The file name is fixed, so every observer built from this class uses the same database
        // file.
        val database = Room.databaseBuilder(context, ProximityRoomDatabase::class.java, DATABASE_NAME).build()
        val repository = CloudAndLocalStorageProximityRepository(database, EstimoteCloud)
        // The same onErrorAction goes both to the use case, for monitoring errors, and to the
        // observer.
        return EstimoteProximityObserver(ProximityObservationUseCase(repository, monitor, configuration.onErrorAction),
                configuration.onErrorAction)
    }

    private companion object {
        const val DATABASE_NAME = "estimote_proximity.db"
        // A secure payload is resolved anew after 60 s, or once it has not been heard for 10 s.
        const val PAYLOAD_FIXED_TIMEOUT_SECONDS = 60L
        const val PAYLOAD_TIMEOUT_SECONDS = 10L
    }
}
