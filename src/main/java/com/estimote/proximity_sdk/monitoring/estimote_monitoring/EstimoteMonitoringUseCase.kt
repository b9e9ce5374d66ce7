/*
 * Watches one beacon identifier and runs the zone's enter, exit and error callbacks as the user's
 * state changes. Matching scans are turned into distances. A silence timer is merged in, and each
 * event becomes an inside/outside state and then a state change. Work is subscribed on the io
 * scheduler and results are delivered on the Android main thread. Both state observers keep their
 * state across calls, so each use case needs its own observers.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.exception.UnableToDetectMonitoringStateException
import com.estimote.proximity_sdk.monitoring.MonitoringUseCase
import com.estimote.proximity_sdk.monitoring.distance.FsplDistanceCalculator
import com.estimote.proximity_sdk.monitoring.state.MonitoringState
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChange
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChangeObserver
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Uses the [FsplDistanceCalculator] to find user's distance
 * from monitored beacon and [MonitoringStateObserver] to
 * monitor whether user is inside or outside the zone.
 *
 * It executes user provided actions when the zone enter/exit
 * states are changed.
 *
 * It emits a timeout event when [exitTimeoutValue] passes without
 * receiving any new beacon scans (to make sure, that we will report exit from
 * zone to user, even if beacon rssi from the outside has not been measured yet)
 *
 * It executes [onErrorAction] when monitoring is stopped while being inside the zone.
 */
internal class EstimoteMonitoringUseCase(
        private val identifier: String,
        private val onEnterAction: (String) -> Unit,
        private val onExitAction: (String) -> Unit,
        private val onErrorAction: (Throwable) -> Unit,
        private val fsplDistanceCalculator: FsplDistanceCalculator,
        private val stateObserver: MonitoringStateObserver,
        private val stateChangeObserver: MonitoringStateChangeObserver,
        private val exitTimeoutValue: Long,
        private val exitTimeoutUnit: TimeUnit
) : MonitoringUseCase<EstimoteLocation> {

    /**
     * The order of steps matters: each operator wraps the previous one, so disposing the returned
     * Disposable tears down the whole chain, runs the dispose check and stops the upstream scan.
     */
    override fun run(scan: Observable<EstimoteLocation>): Disposable =
            filterPacketsMatchingMonitoringId(scan)
                    .let(::calculateDistance)
                    .let(::emitTimeoutEventWhenNoDataScanned)
                    .let(::calculateNewStateForDistance)
                    .let(::calculateStateChange)
                    .let(::executeInBackground)
                    .let(::notifyOnMainThread)
                    .let(::invokeOnErrorWhenMonitoringIsStoppedInside)
                    .let(::invokeActionsIfThereIsStateChange)

    /**
     * The identifier match ignores case, so "AB12" and "ab12" are treated as the same device.
     */
    private fun filterPacketsMatchingMonitoringId(source: Observable<EstimoteLocation>) =
            source.filter { it.deviceId.compareTo(identifier, ignoreCase = true) == 0 }

    private fun calculateDistance(source: Observable<EstimoteLocation>) = source
            .map { fsplDistanceCalculator.calculateDistance(it.rssi, it.measuredPower) }

    private fun calculateNewStateForDistance(source: Observable<Event>) = source
            .map {
                // A timeout is scored as the largest possible Double distance, so the exit
                // judgement goes through the same threshold logic as a real scan.
                when (it) {
                    is Event.ScanEvent -> stateObserver.stateForDistance(it.distance)
                    is Event.TimeoutEvent -> stateObserver.stateForDistance(Double.MAX_VALUE)
                }
            }

    /**
     * share() lets both branches use one upstream subscription. debounce fires only after
     * exitTimeoutValue passes with no new distance: with 5 seconds and readings at 0s and 2s, a
     * TimeoutEvent comes at 7s. Errors on the timer branch are dropped, so upstream errors reach
     * the subscriber only once, through the scan branch.
     */
    private fun emitTimeoutEventWhenNoDataScanned(source: Observable<Double>): Observable<Event> = source.share().let {
        it.map<Event> { distance -> Event.ScanEvent(distance) }.mergeWith(
                it.debounce(exitTimeoutValue, exitTimeoutUnit)
                        .map<Event> { Event.TimeoutEvent() }
                        .onErrorResumeNext(Observable.empty())
        )
    }

    /**
     * The change observer compares each state with the last one it saw, so repeated equal states
     * produce no ENTERED or EXITED.
     */
    private fun calculateStateChange(source: Observable<MonitoringState>) = source
            .map { stateChangeObserver.getChangeForNewState(it) }

    private fun invokeOnErrorWhenMonitoringIsStoppedInside(source: Observable<MonitoringStateChange>) =
            source.doOnDispose {
                // Feeding OUTSIDE gives EXITED only if the last known state was inside. This call
                // also moves the observer's stored state to outside.
                val stateAfterStop = stateChangeObserver.getChangeForNewState(MonitoringState.OUTSIDE)
                if (stateAfterStop == MonitoringStateChange.EXITED) {
                    onErrorAction(UnableToDetectMonitoringStateException(identifier,
                            "Monitoring stopped while being inside one of the zones. " +
                                    "From now on it is impossible to tell when the user exits the zone. " +
                                    "You should handle this case properly in your App logic."
                    ))
                }
            }

    /**
     * Only ENTERED and EXITED trigger callbacks; any other change is ignored. Stream errors go to
     * onErrorAction.
     */
    private fun invokeActionsIfThereIsStateChange(source: Observable<MonitoringStateChange>) =
            source.subscribe(
                    {
                        when (it) {
                            MonitoringStateChange.ENTERED -> onEnterAction(identifier)
                            MonitoringStateChange.EXITED -> onExitAction(identifier)
                            else -> {
                            }
                        }
                    },
                    { onErrorAction(it) }
            )

    /**
     * subscribeOn moves the upstream subscription, including the scan start, onto an io thread.
     */
    private fun <T> executeInBackground(source: Observable<T>) =
            source.subscribeOn(Schedulers.io())

    /**
     * This makes the user callbacks run on the main thread.
     */
    private fun <T> notifyOnMainThread(source: Observable<T>) =
            source.observeOn(AndroidSchedulers.mainThread())

    private sealed class Event {
        data class ScanEvent(val distance: Double) : Event()
        class TimeoutEvent : Event()
    }
}
