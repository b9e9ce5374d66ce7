/*
 * Turns a callback-style source into an Observable. Each subscribe wraps the subscriber in an
 * emitter and adds that emitter to the subscriber's disposables, so disposal reaches it. It then
 * hands the emitter to onSubscribe. Once disposed, the emitter drops all events.
 */
package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber

internal class EmitterObservable<T>(private val onSubscribe: (Emitter<in T>) -> Unit) : Observable<T>() {

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        val emitter = EmitterSubscriber<T>(subscriber)
        subscriber.add(emitter)
        // An exception thrown by onSubscribe reaches the subscriber as onError and does not escape
        // subscribe.
        try {
            onSubscribe(emitter)
        } catch (e: Throwable) {
            emitter.onError(e)
        }
        return emitter
    }

    private class EmitterSubscriber<T>(val parent: Subscriber<in T>) : AtomicSubscriber<T>(), Emitter<T> {

        private var cancelableAction: (() -> Unit)? = null

        /**
         * A later call replaces the earlier action, so only the last one runs on disposal.
         */
        override fun setCancellable(action: () -> Unit) {
            cancelableAction = action
        }

        override fun onNext(t: T) {
            if (!isDisposed()) {
                parent.onNext(t)
            }
        }

        override fun onError(t: Throwable) {
            if (!isDisposed()) {
                parent.onError(t)
            }
        }

        override fun onComplete() {
            if (!isDisposed()) {
                parent.onComplete()
            }
        }

        /**
         * Runs the base disposal first, then the cancel action, then disposes the downstream
         * subscriber.
         */
        override fun onDispose() {
            super.onDispose()
            cancelableAction?.invoke()
            parent.dispose()
        }
    }
}
