/*
 * Builds proximity contexts for a tag by first resolving the tag to device IDs through a
 * repository with cloud and local sources, then reading those devices' attachments from Room.
 * Attachments are read only from the local database, so init() has to run its cloud sync first for
 * those reads to hold cloud data. Sync failures are swallowed, which leaves whatever rows were
 * stored before in place.
 */
package com.estimote.proximity_sdk.proximity.repository

import com.estimote.proximity_sdk.proximity.EstimoteProximityContext
import com.estimote.proximity_sdk.proximity.ProximityContext
import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.proximity.repository.database.ProximityAttachmentEntity
import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase
import com.estimote.proximity_sdk.proximity.repository.database.ProximityTagEntity
import com.estimote.repository_plugin.Repository
import com.estimote.repository_plugin.buildRepository
import com.wafel.skald.api.createLogger
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Repository implementation which uses cloud data as the base and falls back to
 * the data stored locally if the network requests fail. It has an Estimote Cloud as a data source.
 *
 * It uses RoomDB to store the data locally.
 *
 * This repository supports only operations related to attachments filtered by a tag.
 * It does not support cloud-wide downloads.
 */
class CloudAndLocalStorageProximityRepository(private val proximityRoomDatabase: ProximityRoomDatabase,
                                              private val proximityCloud: ProximityCloud) : ProximityRepository {

    private val logger = createLogger(javaClass)

    /**
     * Maps a tag to device IDs. The local write stores one ProximityTagEntity per device ID, all
     * under the given tag.
     */
    private val tagRepository: Repository<String, List<String>> = buildRepository {
        cloudSource {
            read { tag ->
                proximityCloud.getDevicesForTag(tag)
                        .doOnSuccess { logger.debug("Fetched ${it.size} devices from cloud for tag $tag") }
                        .doOnError { logger.debug("Unable to fetch devices from cloud for tag $tag") }
            }
        }
        localSource {
            // Local reads turn tag rows into device IDs through tagsToApiModel, which removes
            // duplicates.
            read { key ->
                proximityRoomDatabase.proximityTagDao.getDeviceIdsForTag(key)
                        .tagsToApiModel()
                        .doOnSuccess { logger.debug("Read ${it.size} devices from local storage for tag $key") }
                        .doOnError { logger.debug("Unable to read devices from local storage for tag $key") }
            }
            write { tag, data ->
                Completable.fromAction {
                    // Inside fromAction, so the insert runs only when the Completable is
                    // subscribed, not when the repository is built.
                    proximityRoomDatabase.proximityTagDao
                            .insertList(
                                    data.map {
                                        ProximityTagEntity(it, tag)
                                    }
                            )
                }
            }
        }
    }

    /**
     * Every tagged device yields one context, even when it has no stored attachments, because
     * includeDevicesWithoutAttachments runs before the conversion.
     */
    override fun getContextListForTag(tag: String): Single<List<ProximityContext>> {
        return tagRepository.get(tag)
                .flatMap { deviceIds ->
                    proximityRoomDatabase.proximityAttachmentDao.getAttachmentsForDevices(deviceIds)
                            .includeDevicesWithoutAttachments(deviceIds)
                            .attachmentsToApiModel(tag)
                            .doOnSuccess { logger.debug("Converted attachments: ${it.joinToString { "{ $it }" }} ") }
                }
    }

    /**
     * Callers should complete this before asking for contexts. It never emits an error because of
     * onErrorComplete.
     */
    override fun init(): Completable {
        return syncAllAttachmentsWithCloud()
    }

    override fun getAllContexts(): Single<List<ProximityContext>> {
        // Always fails, so callers must use getContextListForTag.
        return Single.error<List<ProximityContext>>(NotImplementedError("Downloading all items is not supported yet."))
    }

    // Replaces all locally stored attachments with the ones downloaded from the cloud; errors are ignored.
    private fun syncAllAttachmentsWithCloud(): Completable {

        return proximityCloud.getAllAttachments()
                .flatMapCompletable { devices ->

                    logger.debug("Downloaded attachments for ${devices.size} devices.")

                    // Flattens each device's payload map into one row per entry. For example, a
                    // device with entries {a=1, b=2} yields two entities sharing its device ID.
                    val attachments = devices.flatMap { device ->
                        device.payload.map { entry ->
                            ProximityAttachmentEntity(device.deviceId, entry.key, entry.value)
                        }
                    }

                    // Old rows are cleared before the insert, so attachments removed in the cloud
                    // do not linger. If the download fails, this block never runs and the old rows
                    // stay.
                    val deletedCount = proximityRoomDatabase.proximityAttachmentDao.deleteAll()
                    logger.debug("Deleted old attachments for $deletedCount devices.")

                    proximityRoomDatabase.proximityAttachmentDao.insertList(attachments)

                    // The DAO calls above run synchronously, so completing here signals that the
                    // sync has finished.
                    Completable.complete()
                }
                .onErrorComplete()
    }

    private fun Single<List<ProximityAttachmentEntity>>.includeDevicesWithoutAttachments(deviceIds: List<String>): Single<Map<String, List<ProximityAttachmentEntity>>> {
        return map { attachments ->

            val attachmentsMap = attachments
                    .groupBy(ProximityAttachmentEntity::deviceIdentifier)

            // Tagged devices that have no attachment rows. For example, IDs [x, y, z] with rows
            // only for x give [y, z].
            val difference = deviceIds - attachmentsMap.keys

            // Each missing device maps to an empty list, so it still becomes a context with no
            // values.
            val emptyAttachments = difference
                    .associate { deviceId ->
                        Pair(deviceId, emptyList<ProximityAttachmentEntity>())
                    }

            // The two key sets are disjoint, so this merge never overwrites a group.
            attachmentsMap + emptyAttachments
        }
    }

    private fun Single<Map<String, List<ProximityAttachmentEntity>>>.attachmentsToApiModel(tag: String): Single<List<ProximityContext>> {
        return map { devices ->

            devices.map { (deviceId, attachments): Map.Entry<String, List<ProximityAttachmentEntity>> ->

                val info: ProximityContext.Info = EstimoteProximityContext.Info(deviceId)

                // If a device has two rows with the same key, associateBy keeps the last one.
                val values = attachments.associateBy({ it.key }, { it.value })

                // Each context carries the requested tag, not one read from storage.
                EstimoteProximityContext(info, tag, values)
            }
        }
    }

    /**
     * A device tagged by several rows still appears only once, because of distinct().
     */
    private fun Single<List<ProximityTagEntity>>.tagsToApiModel(): Single<List<String>> {
        return map { deviceTags ->
            deviceTags.map(ProximityTagEntity::deviceIdentifier)
        }
                .map { it.distinct() }
    }
}
