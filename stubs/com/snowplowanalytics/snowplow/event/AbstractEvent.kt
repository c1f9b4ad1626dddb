// Stand-in for the Snowplow 2.x event base (not served): an event id and the context entities attached to the event.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import java.util.UUID

abstract class AbstractEvent {
    val eventId: UUID = UUID.randomUUID()
    val contexts = mutableListOf<SelfDescribingJson>()
}
