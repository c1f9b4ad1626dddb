// Stand-in for Snowplow 2.x ScreenView event (not served): screen name, screen id and contexts, kept as given.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import java.util.UUID

class ScreenView(val name: String, val screenId: UUID) : AbstractEvent() {
    fun contexts(contexts: List<SelfDescribingJson>) = apply { this.contexts.addAll(contexts) }
}
