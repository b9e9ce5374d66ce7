package com.estimote.proximity_sdk.proximity.cloud

import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import io.reactivex.Single

/**
 * Resolves an encrypted packet into what it hides; fails for a packet it cannot resolve.
 */
interface SecureCloud<T> {
    fun resolvePacket(packet: EstimoteSecure): Single<T>
}
