package com.galrivo.android.common.reactive.subscribers

import com.galrivo.android.common.reactive.Subscriber
import com.galrivo.android.common.reactive.disposable.Disposable
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A subscriber that is disposed once: the first dispose runs onDispose, which disposes everything added to it.
 */
abstract class AtomicSubscriber<T> : Subscriber<T> {

    private val disposed = AtomicBoolean(false)

    private val disposables = Collections.newSetFromMap(ConcurrentHashMap<Disposable, Boolean>())

    override fun add(vararg disposables: Disposable) {
        this.disposables.addAll(disposables)
        // Anything added after disposal is disposed at once.
        if (isDisposed()) disposeAdded()
    }

    override fun remove(vararg disposables: Disposable) {
        this.disposables.removeAll(disposables.toSet())
    }

    override fun dispose() {
        if (disposed.compareAndSet(false, true)) {
            onDispose()
        }
    }

    override fun isDisposed() = disposed.get()

    open fun onDispose() {
        disposeAdded()
    }

    private fun disposeAdded() {
        disposables.forEach { if (disposables.remove(it)) it.dispose() }
    }
}
