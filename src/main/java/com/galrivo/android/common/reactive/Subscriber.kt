/*
 * A Receiver that is also Disposable and tracks child disposables; Processor and EmitterObservable
 * add their wrappers to it.
 */
package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.disposable.Disposable

interface Subscriber<in T> : Receiver<T>, Disposable {

    fun add(vararg disposables: Disposable)

    fun remove(vararg disposables: Disposable)
}
