// Stand-in for Snowplow 2.x TrackerConfiguration (not served): the builder settings the app sets, kept as given.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.tracker.DevicePlatform

class TrackerConfiguration(val appId: String) {
    val settings = mutableMapOf<String, Any>()

    fun base64encoding(value: Boolean) = apply { settings["base64encoding"] = value }
    fun applicationContext(value: Boolean) = apply { settings["applicationContext"] = value }
    fun devicePlatform(value: DevicePlatform) = apply { settings["devicePlatform"] = value }
    /**
     * These flags are only recorded; no install, exception, lifecycle or screen events are tracked
     * automatically.
     */
    fun installAutotracking(value: Boolean) = apply { settings["installAutotracking"] = value }
    fun exceptionAutotracking(value: Boolean) = apply { settings["exceptionAutotracking"] = value }
    fun lifecycleAutotracking(value: Boolean) = apply { settings["lifecycleAutotracking"] = value }
    fun screenViewAutotracking(value: Boolean) = apply { settings["screenViewAutotracking"] = value }
}
