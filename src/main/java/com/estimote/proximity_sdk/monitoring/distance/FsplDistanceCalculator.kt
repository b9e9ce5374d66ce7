package com.estimote.proximity_sdk.monitoring.distance

import kotlin.math.pow

/**
 * Free-space path loss: the signal loses 20 dB per tenfold distance, and measuredPower is the rssi
 * at one metre. For example rssi -60 with measuredPower -60 gives 1 m, rssi -80 gives 10 m.
 */
internal class FsplDistanceCalculator {
    fun calculateDistance(rssi: Int, measuredPower: Int): Double =
            10.0.pow((measuredPower - rssi) / 20.0)
}
