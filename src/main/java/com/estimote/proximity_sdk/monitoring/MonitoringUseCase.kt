package com.estimote.proximity_sdk.monitoring

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Monitors one zone on the packets of [run]'s scan until the returned Disposable is disposed.
 */
interface MonitoringUseCase<T> {
    fun run(scan: Observable<T>): Disposable
}
