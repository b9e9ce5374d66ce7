/*
 * Keeps one shared instance per KClass, created on first lookup, replaceable, or cleared all at
 * once. Every access locks on the map itself, so the check and the creation happen as one step.
 */
package com.galrivo.android.common.factory

import com.galrivo.android.common.reactive.Processor
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

open class Component {

    private val resetProcessor = Processor<Unit>()

    val modules: MutableMap<KClass<*>, Any> = ConcurrentHashMap<KClass<*>, Any>()

    fun <T : Any> get(clazz: KClass<T>, defaultValue: () -> T): T {
        synchronized(modules) {
            return modules.getOrPut(clazz) {
                defaultValue()
            } as T
        }
    }

    fun <T : Any> put(clazz: KClass<T>, value: T) {
        synchronized(modules) {
            modules[clazz] = value
        }
    }

    /**
     * Clears the map while holding the lock, then emits on resetProcessor after releasing it, so
     * anything that runs on that signal does not run while holding the map lock.
     */
    fun reset() {
        synchronized(modules) {
            modules.clear()
        }
        resetProcessor.onNext(Unit)
    }
}
