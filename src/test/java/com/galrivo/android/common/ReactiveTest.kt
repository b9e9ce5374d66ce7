/*
 * Tests the library's own reactive types: a Processor that multicasts, Observable.create with its
 * cancellable, and the list and notification operators chained off a Processor.
 */
package com.galrivo.android.common

import com.galrivo.android.common.reactive.Emitter
import com.galrivo.android.common.reactive.Notification
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.Processor
import com.galrivo.android.common.reactive.dematerialize
import com.galrivo.android.common.reactive.filterNotNull
import com.galrivo.android.common.reactive.mapList
import com.galrivo.android.common.reactive.ungroupItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReactiveTest {

    @Test
    fun processorDeliversToCurrentSubscribersOnly() {
        val processor = Processor<Int>()
        val first = mutableListOf<Int>()
        val second = mutableListOf<Int>()
        // No one is subscribed yet, so this item is lost rather than replayed later.
        processor.onNext(0)
        val firstSubscription = processor.subscribe({ first += it })
        processor.onNext(1)
        processor.subscribe({ second += it })
        processor.onNext(2)
        firstSubscription.dispose()
        // After dispose only the second subscriber gets 3, and the count drops to one.
        processor.onNext(3)

        assertEquals(listOf(1, 2), first)
        assertEquals(listOf(2, 3), second)
        assertEquals(1, processor.subscribersCount())
    }

    @Test
    fun createdObservableRunsItsCancellableOnDisposeAndDropsLaterEvents() {
        var emitter: Emitter<in String>? = null
        var cancelled = false
        val items = mutableListOf<String>()
        // The block runs on subscribe and keeps the emitter so items can be pushed from outside.
        val subscription = Observable.create<String> {
            it.setCancellable { cancelled = true }
            emitter = it
        }.subscribe({ items += it })

        emitter!!.onNext("a")
        subscription.dispose()
        // After dispose the cancellable has run and this item is dropped.
        emitter!!.onNext("b")

        assertEquals(listOf("a"), items)
        assertTrue(cancelled)
    }

    @Test
    fun operatorsGiveTheRightItems() {
        val lists = Processor<List<Int?>>()
        val items = mutableListOf<Any>()
        // Trace for [1, null, 2]: it is ungrouped to 1, null, 2, the null is removed, and 1 is
        // filtered out. 2 is mapped to [2, -2], each element is prefixed to "#2" and "#-2", and
        // the result is ungrouped again. [3] gives "#3" and "#-3".
        val subscription = lists.ungroupItems().filterNotNull().filter { it > 1 }.map { listOf(it, -it) }
            .mapList { "#$this" }.ungroupItems().subscribe({ items += it })
        lists.onNext(listOf(1, null, 2))
        lists.onNext(listOf(3))
        subscription.dispose()
        // Disposing the end of the chain unsubscribes it from the source processor.
        assertEquals(0, lists.subscribersCount())

        val notifications = Processor<Notification<String>>()
        val failure = IllegalStateException()
        // OnNext items reach the item callback and OnError reaches the error callback, and both
        // append to the same list.
        notifications.dematerialize().subscribe({ items += it }, { items += it })
        notifications.onNext(Notification.OnNext("x"))
        notifications.onNext(Notification.OnError(failure))

        assertEquals(listOf("#2", "#-2", "#3", "#-3", "x", failure), items)
    }
}
