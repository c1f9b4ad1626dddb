// Stand-in for Snowplow 2.x Structured event (not served): category, action, label, property, value and contexts, kept as given.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

class Structured(val category: String, val action: String) : AbstractEvent() {
    var label: String? = null
    var property: String? = null
    var value: Double? = null

    fun label(label: String?) = apply { this.label = label }
    fun property(property: String?) = apply { this.property = property }
    fun value(value: Double?) = apply { this.value = value }
    fun contexts(contexts: List<SelfDescribingJson>) = apply { this.contexts.addAll(contexts) }
}
