package com.estimote.proximity_sdk.monitoring

/**
 * Creates the use case monitoring one identifier of a [MonitoringZone].
 */
interface MonitoringUseCaseFactory<K, T> {
    fun create(identifier: K,
               thresholdFormula: () -> Double,
               onEnterAction: (K) -> Unit,
               onExitAction: (K) -> Unit,
               onErrorAction: (Throwable) -> Unit): MonitoringUseCase<T>
}
