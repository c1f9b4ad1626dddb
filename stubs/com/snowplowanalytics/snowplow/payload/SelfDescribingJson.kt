// Stand-in for Snowplow 2.x SelfDescribingJson (not served): a schema URI with its data.
package com.snowplowanalytics.snowplow.payload

class SelfDescribingJson(val schema: String, val data: Any?)
