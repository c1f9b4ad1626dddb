package auth2

import kotlinx.coroutines.CoroutineScope

internal fun OpenIdConnectAuthManagerCommon.applyInitStateBody(watchDeviceLimitReached: Boolean) {
    setWatchDeviceLimitReached(watchDeviceLimitReached)
}

/**
 * The coroutine block StateCollector launches to store the device-limit flag.
 */
internal fun ApplyInitState(
    owner: OpenIdConnectAuthManagerCommon,
    watchDeviceLimitReached: Boolean
): suspend CoroutineScope.() -> Unit = {
    owner.applyInitStateBody(watchDeviceLimitReached)
}
