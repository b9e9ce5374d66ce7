package com.estimote.proximity_sdk.monitoring

/**
 * A zone around each of [identifiers]: the user is inside within [thresholdFormula] metres of one.
 */
interface MonitoringZone<K> {
    val identifiers: List<K>
    val thresholdFormula: () -> Double
    val onEnterAction: (K) -> Unit
    val onExitAction: (K) -> Unit
    val onErrorAction: (Throwable) -> Unit
}
