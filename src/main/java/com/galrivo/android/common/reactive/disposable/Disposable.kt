/*
 * A handle that ends a subscription and reports whether it has.
 */
package com.galrivo.android.common.reactive.disposable

interface Disposable {

    fun dispose()

    fun isDisposed(): Boolean
}
