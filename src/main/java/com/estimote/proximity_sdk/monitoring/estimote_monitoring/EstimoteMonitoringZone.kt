/*
 * Describes a monitored zone and builds it in two steps. ModeBuilder turns a distance in metres
 * into the threshold formula, then ZoneBuilder collects the device ids and the enter, exit and
 * error actions before create().
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.proximity_sdk.monitoring.MonitoringZone

class EstimoteMonitoringZone(
        override val identifiers: List<String>,
        override val thresholdFormula: () -> Double,
        override val onEnterAction: (String) -> Unit,
        override val onExitAction: (String) -> Unit,
        override val onErrorAction: (Throwable) -> Unit
) : MonitoringZone<String> {

    /**
     * Picks the zone's range in metres, then [ZoneBuilder] takes its devices and actions.
     */
    class ModeBuilder {
        /**
         * Each mode wraps a constant in the formula: near gives 1 m and far gives 5 m.
         */
        fun inNearMode() = ZoneBuilder { NEAR_DISTANCE }
        fun inFarMode() = ZoneBuilder { FAR_DISTANCE }
        /**
         * The distance is captured once. For example, 2.5 makes everything up to and including 2.5
         * m count as inside, since MonitoringStateObserver compares with <=.
         */
        fun inCustomMode(distance: Double) = ZoneBuilder { distance }
    }

    /**
     * Every value must be set before create().
     */
    class ZoneBuilder(private val thresholdFormula: () -> Double) {
        /**
         * These are lateinit, so calling create() before every setter has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var identifiers: List<String>
        private lateinit var onEnterAction: (String) -> Unit
        private lateinit var onExitAction: (String) -> Unit
        private lateinit var onErrorAction: (Throwable) -> Unit

        /**
         * Each setter returns the same builder so calls can chain; calling a setter twice keeps
         * the later value.
         */
        fun forDeviceIds(deviceIds: List<String>) = apply { identifiers = deviceIds }
        fun withOnEnterAction(action: (String) -> Unit) = apply { onEnterAction = action }
        fun withOnExitAction(action: (String) -> Unit) = apply { onExitAction = action }
        fun withOnErrorAction(action: (Throwable) -> Unit) = apply { onErrorAction = action }
        fun create() = EstimoteMonitoringZone(identifiers, thresholdFormula, onEnterAction, onExitAction, onErrorAction)
    }

    companion object {
        const val NEAR_DISTANCE = 1.0
        const val FAR_DISTANCE = 5.0
    }
}
