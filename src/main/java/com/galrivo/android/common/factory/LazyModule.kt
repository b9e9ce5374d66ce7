/*
 * Property delegate that reads a Component's instance for clazz from its modules map, building it
 * with constructor on the first read, and writes new values through Component.put.
 */
package com.galrivo.android.common.factory

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class LazyModule<T : Any>(
    private val clazz: KClass<T>,
    private val constructor: () -> T
) : Module<T>() {

    override fun getValue(thisRef: Component, property: KProperty<*>) = thisRef.run {
        // Locks the same map that Component.get locks, so a delegate read and a get cannot both
        // run a constructor for one class.
        synchronized(modules) {
            modules.getOrPut(clazz) {
                constructor()
            } as T
        }
    }

    override fun setValue(thisRef: Component, property: KProperty<*>, value: T) {
        thisRef.put(clazz, value)
    }
}
