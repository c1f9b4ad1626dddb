package auth2

import kotlinx.coroutines.CoroutineScope

internal suspend fun OpenIdConnectAuthManagerCommon.initFetchDataBody() {
    // This init step runs only the logout sequence and nothing else.
    doLogout()
}

/**
 * The coroutine block StateCollector launches when the backend asks to log the user out.
 */
internal fun InitFetchData(owner: OpenIdConnectAuthManagerCommon): suspend CoroutineScope.() -> Unit = {
    owner.initFetchDataBody()
}
