package com.galrivo.android.common.reactive

/**
 * Takes the events of a stream: items, an error, completion.
 */
interface Receiver<in T> {

    fun onNext(t: T)

    fun onError(t: Throwable)

    fun onComplete()
}
