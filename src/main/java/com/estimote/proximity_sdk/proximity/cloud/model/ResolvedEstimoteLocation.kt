package com.estimote.proximity_sdk.proximity.cloud.model

/**
 * The identity that an encrypted Estimote Secure packet hides.
 */
data class ResolvedEstimoteLocation(val deviceId: String, val channel: Int, val protocolVersion: Int, val measuredPower: Int)
