/*
 * Wraps either a stream value or an error as one data type; there is no completion case.
 */
package com.galrivo.android.common.reactive

sealed class Notification<T> {
    data class OnNext<T>(val value: T) : Notification<T>()
    data class OnError<T>(val throwable: Throwable) : Notification<T>()
}
