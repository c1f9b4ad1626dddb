/*
 * Marks a refresh in progress, refreshes access data from fresh tokens, then resumes the
 * continuation.
 */
package auth2

import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal suspend fun OpenIdConnectAuthManagerCommon.refreshAccessRightsBody(
    continuation: CancellableContinuation<Unit>
) {
    refreshInProgress.set(true)
    val freshTokens = getFreshTokens()
    // Without tokens only a warning is logged; the continuation still resumes.
    if (freshTokens == null)
        JPLog.logWarning(
            tag = TAG,
            message = "freshTokens == null"
        )
    else
        refreshAccessData(freshTokens)
    continuation.resume(Unit)
}
