package com.estimote.proximity_sdk.proximity

/**
 * Observes proximity zones: each zone's actions run when the user comes near or leaves one of the
 * devices of its tag.
 */
interface ProximityObserver {

    fun addProximityZone(proximityZone: ProximityZone): ProximityObserver

    fun addProximityZones(vararg proximityZones: ProximityZone): ProximityObserver

    fun addProximityZones(proximityZones: List<ProximityZone>): ProximityObserver

    fun start(): Handler

    fun zoneBuilder(): EstimoteProximityZone.TagBuilder

    /**
     * Stops the observation that start() began.
     */
    interface Handler {
        fun stop()
    }
}
