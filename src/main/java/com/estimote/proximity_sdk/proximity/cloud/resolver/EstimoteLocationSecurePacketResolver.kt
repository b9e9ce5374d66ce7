/*
 * Turns a stream of encrypted location packets into decrypted location packets, asking the secure
 * cloud once for each distinct payload. Packets are grouped by payload, and each group lasts until
 * a fixed time passes or no packet with that payload arrives within a timeout. The first packet of
 * a group goes to the cloud. Later packets in the group are paired with the cloud's answer and
 * rebuilt with their own MAC address, RSSI and timestamp. Packets whose lookup failed or has not
 * yet answered are dropped.
 */
package com.estimote.proximity_sdk.proximity.cloud.resolver

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.proximity_sdk.proximity.cloud.SecureCloud
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

class EstimoteLocationSecurePacketResolver(
        private val secureCloud: SecureCloud<ResolvedEstimoteLocation>,

        private val payloadFixedTimeoutValue: Long,
        private val payloadFixedTimeoutUnit: TimeUnit,

        private val payloadTimeoutValue: Long,
        private val payloadTimeoutUnit: TimeUnit
) {

    fun resolveEstimoteLocation(encryptedPacketObservable: Observable<EstimoteSecure>): Observable<EstimoteLocation> =
            encryptedPacketObservable
                    // packets carrying the same encrypted payload are resolved once
                    .groupBy { it.payload }
                    .map {
                        // share lets the cloud lookup and the pairing below read one subscription
                        // to the group.
                        val encryptedPacketsScan = it
                                .completeAfterFixedTime()
                                .completeWhenThereIsNoMorePacketsWithThisPayloadAround()
                                .share()

                        // onErrorReturn turns a cloud failure, or a group that ends empty, into a
                        // null result. The group's packets are then filtered out instead of an
                        // error ending the whole stream.
                        val resolvePacketInCloud = encryptedPacketsScan
                                .firstOrError()
                                .tryResolvingInCloud()
                                .onErrorReturn { MaybeResolvedEstimoteLocation(null) }
                                .toObservable()

                        // withLatestFrom emits only for packets that arrive after the cloud has
                        // answered; packets scanned before that are dropped.
                        val resolvedScannedPackets = encryptedPacketsScan
                                .withLatestFrom(resolvePacketInCloud, joinResolvedPacketWithScannedFrame())

                        resolvedScannedPackets.filterOnlyResolvedPackets()

                    }
                    .flatMap { it }

    /**
     * The cloud is called only when the first packet arrives, and its result is wrapped so a
     * failure can later become an empty wrapper.
     */
    private fun Single<EstimoteSecure>.tryResolvingInCloud(): Single<MaybeResolvedEstimoteLocation> =
            flatMap { secureCloud.resolvePacket(it).map { MaybeResolvedEstimoteLocation(it) } }

    /**
     * Bounds a group's lifetime even under steady traffic. Once the group ends, a later packet
     * with this payload opens a new group and a new cloud lookup.
     */
    private fun Observable<EstimoteSecure>.completeAfterFixedTime() =
            takeUntil(Observable.timer(payloadFixedTimeoutValue, payloadFixedTimeoutUnit))

    /**
     * Switching to an empty stream makes a gap longer than the timeout complete the group rather
     * than fail it.
     */
    private fun Observable<EstimoteSecure>.completeWhenThereIsNoMorePacketsWithThisPayloadAround() =
            timeout(payloadTimeoutValue, payloadTimeoutUnit, Observable.empty())

    private fun Observable<MaybeEstimoteLocation>.filterOnlyResolvedPackets() =
            filter { it.estimoteLocation != null }.map { it.estimoteLocation!! }

    private fun joinResolvedPacketWithScannedFrame() =
            BiFunction<EstimoteSecure, MaybeResolvedEstimoteLocation, MaybeEstimoteLocation> { encrypted, maybeResolved ->
                maybeResolved.estimoteLocation.let {
                    // Identity fields come from the cloud answer, while scan-specific fields come
                    // from the frame just received.
                    when (it) {
                        is ResolvedEstimoteLocation -> MaybeEstimoteLocation(
                                EstimoteLocationPacket(
                                        macAddress = encrypted.macAddress,
                                        rssi = encrypted.rssi,
                                        timestamp = encrypted.timestamp,
                                        deviceId = it.deviceId,
                                        channel = it.channel,
                                        protocolVersion = it.protocolVersion,
                                        measuredPower = it.measuredPower
                                )
                        )
                        else -> MaybeEstimoteLocation(null)
                    }
                }
            }

    /**
     * RxJava 2 streams cannot carry null, so unresolved results travel inside this wrapper.
     */
    private data class MaybeResolvedEstimoteLocation(val estimoteLocation: ResolvedEstimoteLocation?)

    private data class MaybeEstimoteLocation(val estimoteLocation: EstimoteLocation?)

    private data class EstimoteLocationPacket(
            override val macAddress: MacAddress,
            override val rssi: Int,
            override val timestamp: Long,
            override val deviceId: String,
            override val channel: Int,
            override val protocolVersion: Int,
            override val measuredPower: Int
    ) : EstimoteLocation

}
