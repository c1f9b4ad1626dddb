package auth2

import kotlinx.coroutines.CoroutineScope

internal fun OpenIdConnectAuthManagerCommon.applyInitStateBody(watchDeviceLimitReached: Boolean) {
    setWatchDeviceLimitReached(watchDeviceLimitReached)
}

/**
 * The coroutine block StateCollector launches to store the device-limit flag.
 */
internal class ApplyInitState(
    private val owner: OpenIdConnectAuthManagerCommon,
    private val watchDeviceLimitReached: Boolean
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.applyInitStateBody(watchDeviceLimitReached)
    }
}
