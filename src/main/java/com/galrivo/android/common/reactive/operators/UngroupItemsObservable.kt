/*
 * Flattens a stream of lists into a stream of their items, using lift with one upstream
 * subscription per subscriber.
 */
package com.galrivo.android.common.reactive.operators

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable

/**
 * Each list's items are delivered one by one, in order.
 */
internal class UngroupItemsObservable<T>(private val source: Observable<List<T>>) : Observable<T>() {

    /**
     * An empty list emits nothing; [a, b] emits a, then b.
     */
    override fun subscribe(subscriber: Subscriber<in T>): Disposable =
        source.lift<T> { items, emitter -> items.forEach { emitter.onNext(it) } }.subscribe(subscriber)
}
