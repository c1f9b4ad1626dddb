// Stand-in for Snowplow 2.x HttpMethod (not served).
package com.snowplowanalytics.snowplow.network

enum class HttpMethod { GET }
