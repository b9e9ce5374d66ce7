/*
 * Checks that the repository's init copies cloud attachments into Room and that tag queries join
 * the tag's devices with those rows. It then checks that a second repository over the same
 * database, whose cloud fails every call, still gives the same answers from what was stored.
 */
package com.estimote.proximity_sdk

import android.arch.persistence.room.Room
import com.estimote.cloud.EstimoteCloud
import com.estimote.proximity_sdk.proximity.ProximityContext
import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachment
import com.estimote.proximity_sdk.proximity.repository.CloudAndLocalStorageProximityRepository
import com.estimote.proximity_sdk.proximity.repository.database.ProximityAttachmentEntity
import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.IOException

class ProximityRepositoryTest : SdkTestBase() {

    @Test
    fun initStoresCloudAttachmentsAndContextsFallBackToLocalStorage() {
        // An in-memory database lives only for this test, and main-thread queries are allowed
        // because the test blocks on its own thread.
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ProximityRoomDatabase::class.java)
                .allowMainThreadQueries().build()
        EstimoteCloud.putDevice("a", "hall", mapOf("floor" to "1", "name" to "Hall A"))
        EstimoteCloud.putDevice("b", "hall", emptyMap())
        EstimoteCloud.putDevice("c", "lobby", mapOf("floor" to "0"))
        val repository = CloudAndLocalStorageProximityRepository(database, EstimoteCloud)
        repository.init().blockingAwait()
        // There is one row per device and key, and "b" has no attachments, so it has no rows.
        assertEquals(setOf(ProximityAttachmentEntity("a", "floor", "1"), ProximityAttachmentEntity("a", "name", "Hall A"),
                ProximityAttachmentEntity("c", "floor", "0")),
                database.proximityAttachmentDao.getAttachmentsForDevices(listOf("a", "b", "c")).blockingGet().toSet())

        // "b" is still listed, with an empty map, while "c" is left out by its tag.
        val expected = mapOf("a" to mapOf("floor" to "1", "name" to "Hall A"), "b" to emptyMap())
        val contexts = { contexts: List<ProximityContext> -> contexts.associate { it.info.deviceId to it.attachments } }
        assertEquals(expected, contexts(repository.getContextListForTag("hall").blockingGet()))

        val unreachableCloud = object : ProximityCloud {
            // Both calls fail with IOException, as if offline.
            override fun getDevicesForTag(tag: String) = Single.error<List<String>>(IOException("offline"))
            override fun getAllAttachments() = Single.error<List<ProximityAttachment>>(IOException("offline"))
        }
        val offline = CloudAndLocalStorageProximityRepository(database, unreachableCloud)
        // Init still completes, since blockingAwait would otherwise rethrow the failure.
        offline.init().blockingAwait()
        // The stored data alone yields the same contexts, including "b" with no attachments.
        assertEquals(expected, contexts(offline.getContextListForTag("hall").blockingGet()))
        offline.getAllContexts().test().assertError(NotImplementedError::class.java)
    }
}
