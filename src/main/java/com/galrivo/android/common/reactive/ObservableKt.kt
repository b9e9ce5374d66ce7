/*
 * Extension operators on Observable, plus shared no-op callbacks. JvmName gives Java callers the
 * class name ObservableKt for these top-level functions.
 */
@file:JvmName("ObservableKt")

package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.operators.DematerializeObservable
import com.galrivo.android.common.reactive.operators.UngroupItemsObservable

// No-op default callbacks
internal val onNextUnit: (Any?) -> Unit = {}
internal val onErrorUnit: (Throwable) -> Unit = {}
internal val onCompleteUnit: () -> Unit = {}

fun <T> Observable<Notification<T>>.dematerialize(): Observable<T> = DematerializeObservable(this)

fun <T> Observable<List<T>>.ungroupItems(): Observable<T> = UngroupItemsObservable(this)

/**
 * Maps every element inside each emitted list. For example, [1, 2] with { this * 2 } becomes [2,
 * 4], and an empty list stays empty.
 */
fun <T, N> Observable<List<T>>.mapList(mapFunction: T.() -> N): Observable<List<N>> =
    this.map { list ->
        list.map(mapFunction)
    }

/**
 * The filter runs first, so the !! never sees a null.
 */
fun <T> Observable<T?>.filterNotNull(): Observable<T> =
    filter { it != null }.map { it!! }
