package com.estimote.proximity_sdk.proximity

import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import com.estimote.proximity_sdk.proximity.repository.ProximityRepository
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Syncs the repository, then turns each zone's tag into the contexts of its devices and monitors
 * them as one monitoring zone on [estimoteMonitor]. Entering or exiting a device's zone calls the
 * zone's action with that device's context; monitoring errors go to [onErrorAction]. The returned
 * stream never completes: disposing it stops the monitor.
 */
class ProximityObservationUseCase(
        private val proximityRepository: ProximityRepository,
        private val estimoteMonitor: EstimoteMonitor,
        private val onErrorAction: (Throwable) -> Unit
) {

    fun run(zones: List<ProximityZone>): Completable =
            proximityRepository.init()
                    .andThen(Observable.fromIterable(zones)
                            .concatMapSingle { zone ->
                                proximityRepository.getContextListForTag(zone.tag).map { zone.toMonitoringZone(it) }
                            }
                            .toList())
                    .flatMapCompletable { monitoringZones ->
                        Completable.create { emitter ->
                            val handler = estimoteMonitor.addMonitoringZones(monitoringZones).start()
                            emitter.setCancellable(handler::stop)
                        }
                    }

    private fun ProximityZone.toMonitoringZone(contexts: List<ProximityContext>): MonitoringZone<String> {
        val contextsByDeviceId = contexts.associateBy { it.info.deviceId }
        return range(estimoteMonitor.zoneBuilder())
                .forDeviceIds(contexts.map { it.info.deviceId })
                .withOnEnterAction { onEnterAction(contextsByDeviceId.getValue(it)) }
                .withOnExitAction { onExitAction(contextsByDeviceId.getValue(it)) }
                .withOnErrorAction(onErrorAction)
                .create()
    }
}
