package com.estimote.proximity_sdk.monitoring.estimote_monitoring

/**
 * How often the Bluetooth scan runs: most often and most costly first.
 */
enum class ScanPowerMode { LOW_LATENCY, BALANCED, LOW_POWER }
