/*
 * Holds one device's tag and attachments; as data classes, contexts with equal fields compare
 * equal.
 */
package com.estimote.proximity_sdk.proximity

internal data class EstimoteProximityContext(
        override val info: ProximityContext.Info,
        override val tag: String,
        override val attachments: Map<String, String>
) : ProximityContext {

    data class Info(override val deviceId: String) : ProximityContext.Info
}
