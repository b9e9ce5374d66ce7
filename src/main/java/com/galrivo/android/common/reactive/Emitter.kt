package com.galrivo.android.common.reactive

/**
 * What an [Observable.create] block emits through. The cancellable runs when the subscription is disposed.
 */
interface Emitter<T> : Receiver<T> {

    fun setCancellable(action: () -> Unit)
}
