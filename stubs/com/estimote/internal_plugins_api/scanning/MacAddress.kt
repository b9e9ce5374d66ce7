// Stands in for the Estimote scanning plugin's API (com.estimote.internal_plugins_api.scanning), which no registry serves:
// the Bluetooth address of a scanned device.
package com.estimote.internal_plugins_api.scanning

data class MacAddress(val address: String)
