/*
 * Collects proximity zones, then on start() hands the whole list to the observation use case. The
 * work is subscribed on the computation scheduler and observed on the Android main thread. Emitted
 * items are ignored, and only errors are passed to onErrorAction. The resulting subscription is
 * wrapped in an RxHandler so the caller can stop observation.
 */
package com.estimote.proximity_sdk.proximity

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EstimoteProximityObserver(
        private val proximityObservationUseCase: ProximityObservationUseCase,
        private val onErrorAction: (Throwable) -> Unit
) : ProximityObserver {

    /**
     * Zones accumulate in insertion order, and duplicates are kept; start() passes this same list
     * to the use case.
     */
    private var listOfZones: MutableList<ProximityZone> = mutableListOf()

    override fun addProximityZone(proximityZone: ProximityZone): ProximityObserver {
        this.listOfZones.add(proximityZone)
        return this
    }

    override fun addProximityZones(vararg proximityZones: ProximityZone): ProximityObserver {
        for (proximityZone in proximityZones) {
            this.listOfZones.add(proximityZone)
        }
        return this
    }

    override fun addProximityZones(proximityZones: List<ProximityZone>): ProximityObserver {
        this.listOfZones.addAll(proximityZones)
        return this
    }

    override fun start(): ProximityObserver.Handler {
        return proximityObservationUseCase
                .run(this.listOfZones)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, onErrorAction)
                .wrapInHandler()
    }

    private fun Disposable.wrapInHandler(): RxHandler {
        return RxHandler(this)
    }

    override fun zoneBuilder(): EstimoteProximityZone.TagBuilder = EstimoteProximityZone.TagBuilder()

}
