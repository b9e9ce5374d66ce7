package com.estimote.proximity_sdk.proximity.repository

import com.estimote.proximity_sdk.proximity.ProximityContext
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Gives the contexts of the devices of a tag; init() syncs what it stores.
 */
interface ProximityRepository {
    fun getContextListForTag(tag: String): Single<List<ProximityContext>>
    fun init(): Completable
    fun getAllContexts(): Single<List<ProximityContext>>
}
