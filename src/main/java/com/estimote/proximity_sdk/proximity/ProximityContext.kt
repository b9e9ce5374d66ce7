package com.estimote.proximity_sdk.proximity

/**
 * What is known of one device of a zone's tag: its identity and the attachments stored for it.
 */
interface ProximityContext {
    val info: Info
    val tag: String
    val attachments: Map<String, String>

    interface Info {
        val deviceId: String
    }
}
