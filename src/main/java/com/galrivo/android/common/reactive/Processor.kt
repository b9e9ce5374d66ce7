/*
 * Multicasting hub that forwards each onNext, onError and onComplete to every current subscriber.
 * Each subscriber is wrapped in a ProcessorSubscriber, which is added both to that subscriber's
 * disposables and to a concurrent set. Disposing the wrapper disposes the subscriber and removes
 * the wrapper from the set. Pushes and set changes synchronize on the processor.
 */
package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.reactive.subscribers.AtomicSubscriber
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class Processor<T> : Observable<T>(), Receiver<T> {

    /**
     * Its weakly consistent iterator lets a subscriber be removed during forEach, for example when
     * it disposes itself inside onNext, without a ConcurrentModificationException.
     */
    private val subscribers = Collections.newSetFromMap(ConcurrentHashMap<Subscriber<T>, Boolean>())

    fun subscribersCount() = synchronized(this) { subscribers.size }

    override fun subscribe(subscriber: Subscriber<in T>): Disposable {
        // The processor is passed as the lock, the same monitor that subscribe and the push
        // methods use.
        val processorSubscriber = ProcessorSubscriber(this, subscriber)
        subscriber.add(processorSubscriber)
        synchronized(this) {
            this.subscribers.add(processorSubscriber)
        }
        return processorSubscriber
    }

    /**
     * Delivery holds the lock, so a subscriber joining mid-push waits until the push ends. Nothing
     * is buffered, so late subscribers miss earlier values.
     */
    override fun onNext(t: T) {
        synchronized(this) {
            subscribers.forEach { it.onNext(t) }
        }
    }

    override fun onError(t: Throwable) {
        synchronized(this) {
            subscribers.forEach { it.onError(t) }
        }
    }

    override fun onComplete() {
        synchronized(this) {
            subscribers.forEach { it.onComplete() }
        }
    }

    private inner class ProcessorSubscriber(val lock: Any, val subscriber: Subscriber<in T>) : AtomicSubscriber<T>() {

        override fun onNext(t: T) {
            subscriber.onNext(t)
        }

        override fun onError(t: Throwable) {
            subscriber.onError(t)
        }

        override fun onComplete() {
            subscriber.onComplete()
        }

        /**
         * Removing the wrapper from the set means later pushes skip it.
         */
        override fun onDispose() {
            super.onDispose()
            subscriber.dispose()
            synchronized(lock) {
                subscribers.remove(this)
            }
        }
    }
}
