// Stands in for the Estimote scanning plugin's API (com.estimote.internal_plugins_api.scanning), which no registry serves:
// an Estimote Secure packet, whose encrypted payload (hex) only the cloud resolves.
package com.estimote.internal_plugins_api.scanning

data class EstimoteSecure(val payload: String, val macAddress: MacAddress, val rssi: Int, val timestamp: Long)
