package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

abstract class Observable<T> {

    /**
     * Delivers this observable's events to the subscriber until either is disposed.
     */
    abstract fun subscribe(subscriber: Subscriber<in T>): Disposable

    fun subscribe(onNext: (T) -> Unit = onNextUnit, onError: (Throwable) -> Unit = onErrorUnit,
                  onComplete: () -> Unit = onCompleteUnit): Disposable =
        subscribe(CallbackSubscriber(onNext, onError, onComplete))

    fun <R> map(mapper: (T) -> R): Observable<R> = lift { item, emitter -> emitter.onNext(mapper(item)) }

    fun filter(predicate: (T) -> Boolean): Observable<T> = lift { item, emitter -> if (predicate(item)) emitter.onNext(item) }

    /**
     * Each subscriber of the result subscribes to this observable; onItem turns every item into the result's events,
     * errors and completion pass through, and disposing the result disposes that subscription.
     */
    internal fun <R> lift(onItem: (T, Emitter<in R>) -> Unit): Observable<R> = create { emitter ->
        val upstream = subscribe({ onItem(it, emitter) }, emitter::onError, emitter::onComplete)
        emitter.setCancellable(upstream::dispose)
    }

    companion object {

        /**
         * onSubscribe runs for each subscriber, with an emitter that delivers to it until the subscription is disposed.
         */
        fun <T> create(onSubscribe: (Emitter<in T>) -> Unit): Observable<T> = EmitterObservable(onSubscribe)
    }

    private class CallbackSubscriber<T>(
        val next: (T) -> Unit,
        val error: (Throwable) -> Unit,
        val complete: () -> Unit
    ) : AtomicSubscriber<T>() {

        override fun onNext(t: T) = next(t)

        override fun onError(t: Throwable) = error(t)

        override fun onComplete() = complete()
    }
}
