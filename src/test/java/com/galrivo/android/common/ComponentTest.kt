/*
 * Checks that a Component keeps one instance per class, shared by a LazyModule property and get,
 * until the property is set or reset drops it.
 */
package com.galrivo.android.common

import com.galrivo.android.common.factory.Component
import com.galrivo.android.common.factory.LazyModule
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class ComponentTest {

    class Clock

    class AppComponent : Component() {
        var clock by LazyModule(Clock::class) { Clock() }
    }

    @Test
    fun givesOneInstancePerClassUntilPutOrReset() {
        val component = AppComponent()
        val first = component.clock
        assertSame(first, component.clock)
        // get returns the property's instance, not a new one from its factory.
        assertSame(first, component.get(Clock::class) { Clock() })

        val replacement = Clock()
        component.clock = replacement
        assertSame(replacement, component.get(Clock::class) { Clock() })

        component.reset()
        // After reset the property builds a fresh Clock.
        assertNotSame(replacement, component.clock)
    }
}
