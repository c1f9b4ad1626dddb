package app.sync

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * How long one sync may take before it is cancelled (INITIAL gets twice this).
 */
object CacheConfig {
    val cacheTimeout: Duration = 30.seconds
}
