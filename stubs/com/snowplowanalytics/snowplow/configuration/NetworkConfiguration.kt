// Stand-in for Snowplow 2.x NetworkConfiguration (not served): collector endpoint, method and HTTP client, kept as given.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod
import okhttp3.OkHttpClient

class NetworkConfiguration(val endpoint: String, val method: HttpMethod) {
    var okHttpClient: OkHttpClient? = null
}
