package com.estimote.proximity_sdk.proximity

import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringZone

/**
 * A zone around every device of [tag]; [range] picks its monitoring mode.
 */
interface ProximityZone {
    val tag: String
    val range: (EstimoteMonitoringZone.ModeBuilder) -> EstimoteMonitoringZone.ZoneBuilder
    val onEnterAction: (ProximityContext) -> Unit
    val onExitAction: (ProximityContext) -> Unit
}
