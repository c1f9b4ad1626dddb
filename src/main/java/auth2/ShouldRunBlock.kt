/*
 * Runs as a one-shot suspend check before an authorization step and resumes synchronously, so it
 * never actually suspends.
 */
package auth2

import dk.jp.common.NetworkConnectivityMonitor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 Resolves to false when the authorization setup can't be restored after an earlier failure, otherwise to true
 */
internal suspend fun OpenIdConnectAuthManagerCommon.shouldRunBlock():Boolean =suspendCancellableCoroutine {
    // The atomic swap clears the earlier failure flag, so a single caller takes on the retry.
    if (browserUnsupported.compareAndSet(true, false)) {
        if (net.openid.appauth.browser.BrowserSelector.select(applicationContext, getAuthorizationConfiguration().browserMatcher) == null) {
            // With no matching browser, the flag is put back so the next call retries the
            // selection again.
            browserUnsupported.set(true)
            activityReference?.get()?.finishActivity()
            it.resume(false)
            return@suspendCancellableCoroutine
        } else { fetchAuthorizationConfiguration() }
    }
    if(NetworkConnectivityMonitor.isConnected()) {
        it.resume(true)
        return@suspendCancellableCoroutine
    } else {
        // When offline, the error message is shown through busyState, yet the result is still
        // true, so callers proceed.
        busyState.update(activityReference,authConfig.getErrorMessage())
        it.resume(true)
        return@suspendCancellableCoroutine
    }
}
