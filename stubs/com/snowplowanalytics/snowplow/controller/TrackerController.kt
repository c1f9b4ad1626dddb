// Stand-in for Snowplow 2.x TrackerController (not served): keeps every tracked event in order; nothing is sent.
package com.snowplowanalytics.snowplow.controller

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.AbstractEvent
import java.util.UUID

class TrackerController(
    val namespace: String,
    val network: NetworkConfiguration,
    val configurations: List<TrackerConfiguration>
) {
    val events: MutableList<AbstractEvent> = java.util.Collections.synchronizedList(mutableListOf())

    var isUserAnonymisation = false

    fun track(event: AbstractEvent): UUID {
        events.add(event)
        return event.eventId
    }
}
