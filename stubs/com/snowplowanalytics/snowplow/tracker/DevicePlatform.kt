// Stand-in for Snowplow 2.x DevicePlatform (not served).
package com.snowplowanalytics.snowplow.tracker

enum class DevicePlatform { Mobile }
