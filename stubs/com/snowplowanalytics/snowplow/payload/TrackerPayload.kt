// Stand-in for Snowplow 2.x TrackerPayload (not served): the key/value pairs added, in order.
package com.snowplowanalytics.snowplow.payload

class TrackerPayload {
    val map = linkedMapOf<String, Any?>()

    fun add(key: String, value: Any?) {
        map[key] = value
    }
}
