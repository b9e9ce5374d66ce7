/*
 * The two states a zone can be in, judged against its threshold distance.
 */
package com.estimote.proximity_sdk.monitoring.state

enum class MonitoringState { INSIDE, OUTSIDE }
