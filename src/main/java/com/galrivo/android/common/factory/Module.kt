package com.galrivo.android.common.factory

import kotlin.reflect.KProperty

/**
 * A property delegate for a [Component]'s modules, as in `val x by LazyModule(X::class) { X() }`.
 */
abstract class Module<T : Any> {

    abstract operator fun getValue(thisRef: Component, property: KProperty<*>): T

    abstract operator fun setValue(thisRef: Component, property: KProperty<*>, value: T)
}
