/*
 * A tag zone whose range is stored as a function that picks a mode on ModeBuilder.
 * ProximityObservationUseCase applies that function to the monitor's builder, then adds the device
 * ids and wraps the actions.
 */
package com.estimote.proximity_sdk.proximity

import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringZone

class EstimoteProximityZone(
        override val tag: String,
        override val range: (EstimoteMonitoringZone.ModeBuilder) -> EstimoteMonitoringZone.ZoneBuilder,
        override val onEnterAction: (ProximityContext) -> Unit,
        override val onExitAction: (ProximityContext) -> Unit
) : ProximityZone {

    /**
     * The tag and a range must be set; an action left unset does nothing.
     */
    class TagBuilder {
        /**
         * These are lateinit, so create() without forTag and a range method throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var tag: String
        private lateinit var range: (EstimoteMonitoringZone.ModeBuilder) -> EstimoteMonitoringZone.ZoneBuilder
        private var onEnterAction: (ProximityContext) -> Unit = {}
        private var onExitAction: (ProximityContext) -> Unit = {}

        fun forTag(tag: String) = apply { this.tag = tag }
        /**
         * A function is stored, not a builder, so each use of range yields a new ZoneBuilder. If
         * several range methods are called, the last one wins.
         */
        fun inNearRange() = apply { range = { it.inNearMode() } }
        fun inFarRange() = apply { range = { it.inFarMode() } }
        fun inCustomRange(distance: Double) = apply { range = { it.inCustomMode(distance) } }
        fun withOnEnterAction(action: (ProximityContext) -> Unit) = apply { onEnterAction = action }
        fun withOnExitAction(action: (ProximityContext) -> Unit) = apply { onExitAction = action }
        fun create(): ProximityZone = EstimoteProximityZone(tag, range, onEnterAction, onExitAction)
    }
}
