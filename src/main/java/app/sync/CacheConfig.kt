package app.sync

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * How long one load may take before it times out; INITIAL loads get twice this.
 */
object CacheConfig {
    val cacheTimeout: Duration = 5.seconds
}
