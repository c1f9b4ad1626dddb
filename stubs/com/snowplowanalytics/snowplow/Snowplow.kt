// Stand-in for the Snowplow 2.x Android tracker entry point (not served): builds a tracker that keeps what it is given; nothing is sent.
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    /** The trackers made so far, by namespace. */
    val trackers = mutableMapOf<String, TrackerController>()

    @JvmStatic
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        vararg configurations: TrackerConfiguration
    ): TrackerController {
        val tracker = TrackerController(namespace, network, configurations.toList())
        trackers[namespace] = tracker
        return tracker
    }
}
