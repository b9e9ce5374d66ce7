// Stands in for the Estimote Cloud, the web service that no registry serves and no test can reach: it answers
// as ProximityCloud and SecureCloud from the devices (id, tag, attachments) and the secure payloads it is handed.
package com.estimote.cloud

import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.proximity.cloud.SecureCloud
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachment
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

object EstimoteCloud : ProximityCloud, SecureCloud<ResolvedEstimoteLocation> {

    private val devices = ConcurrentHashMap<String, Pair<String, Map<String, String>>>()
    private val securePayloads = ConcurrentHashMap<String, ResolvedEstimoteLocation>()

    fun putDevice(deviceId: String, tag: String, attachments: Map<String, String>) {
        devices[deviceId] = Pair(tag, attachments)
    }

    fun putSecurePayload(payload: String, location: ResolvedEstimoteLocation) {
        securePayloads[payload] = location
    }

    fun clear() {
        devices.clear()
        securePayloads.clear()
    }

    override fun getDevicesForTag(tag: String): Single<List<String>> =
            Single.fromCallable { devices.filterValues { it.first == tag }.keys.toList() }

    override fun getAllAttachments(): Single<List<ProximityAttachment>> =
            Single.fromCallable { devices.map { (deviceId, device) -> ProximityAttachment(deviceId, device.second) } }

    override fun resolvePacket(packet: EstimoteSecure): Single<ResolvedEstimoteLocation> =
            Single.fromCallable { securePayloads[packet.payload] ?: throw NoSuchElementException("Unknown payload ${packet.payload}") }
}
