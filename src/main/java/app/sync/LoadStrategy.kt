/*
 * Lists load modes, each with a timeout, a flag for whether network is required and a flag for
 * whether online is tried first; INITIAL doubles the shared cache timeout, so 10 seconds becomes
 * 20.
 */
package app.sync

import kotlin.time.Duration

enum class LoadStrategy(val timeout: Duration, val requiresNet: Boolean, val isPrimaryOnline: Boolean) {
    AUTOMATIC(CacheConfig.cacheTimeout, false, true),
    ONLINE(CacheConfig.cacheTimeout, true, true),
    ONLINE_WITH_FALLBACK(CacheConfig.cacheTimeout, false, true),
    OFFLINE_WITH_FALLBACK(CacheConfig.cacheTimeout, false, false),
    OFFLINE(CacheConfig.cacheTimeout, false, false),
    INITIAL(CacheConfig.cacheTimeout * 2, true, true);
}
