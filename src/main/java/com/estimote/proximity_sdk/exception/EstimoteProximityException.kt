package com.estimote.proximity_sdk.exception

/**
 * The common parent for all SDK-related exceptions.
 */
sealed class EstimoteProximityException(message: String) : Exception(message)
