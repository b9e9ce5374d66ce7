package com.estimote.proximity_sdk.exception

/**
 * Raised when monitoring of the zone with [identifier] stops while the user is inside it, so its
 * exit can no longer be reported.
 */
class UnableToDetectMonitoringStateException(val identifier: String, message: String) : EstimoteProximityException(message)
