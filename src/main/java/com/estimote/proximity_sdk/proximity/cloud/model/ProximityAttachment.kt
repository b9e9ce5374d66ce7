package com.estimote.proximity_sdk.proximity.cloud.model

/**
 * The attachments (key to value) of one device.
 */
data class ProximityAttachment(val deviceId: String, val payload: Map<String, String>)
