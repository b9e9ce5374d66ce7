// Stands in for the Estimote scanning plugin's API (com.estimote.internal_plugins_api.scanning), which no registry serves:
// an Estimote Location packet as scanned, and the plain packet the scanner delivers.
package com.estimote.internal_plugins_api.scanning

interface EstimoteLocation {
    val macAddress: MacAddress
    val rssi: Int
    val timestamp: Long
    val deviceId: String
    val channel: Int
    val protocolVersion: Int
    val measuredPower: Int
}

data class ScannedEstimoteLocation(
        override val macAddress: MacAddress,
        override val rssi: Int,
        override val timestamp: Long,
        override val deviceId: String,
        override val channel: Int,
        override val protocolVersion: Int,
        override val measuredPower: Int
) : EstimoteLocation
