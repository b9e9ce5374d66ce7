/*
 * The result of comparing a new state with the previous one.
 */
package com.estimote.proximity_sdk.monitoring.state

enum class MonitoringStateChange { ENTERED, EXITED, NO_CHANGE }
