package com.estimote.proximity_sdk.proximity.cloud

import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachment
import io.reactivex.Single

/**
 * The cloud's record of devices: the ids of a tag's devices and every device's attachments.
 */
interface ProximityCloud {
    fun getDevicesForTag(tag: String): Single<List<String>>
    fun getAllAttachments(): Single<List<ProximityAttachment>>
}
