// Stands in for the Estimote scanning plugin's API (com.estimote.internal_plugins_api.scanning), which no registry serves:
// an Estimote Location packet as scanned.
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
