/*
 * Turns a stream of Notification wrappers back into plain items and errors, using Observable.lift
 * so each subscriber gets its own upstream subscription.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Notification
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * Each OnNext's value is delivered as an item, each OnError's throwable as the error.
 */
internal class DematerializeObservable<T>(private val source: Observable<Notification<T>>) : Observable<T>() {

    /**
     * A wrapped OnError reaches emitter.onError just as an upstream error does; upstream
     * completion passes through lift unchanged.
     */
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
        source.lift<T> { notification, emitter ->
            when (notification) {
                is Notification.OnNext -> emitter.onNext(notification.value)
                is Notification.OnError -> emitter.onError(notification.throwable)
            }
        }.subscribe(subscriber)
}
