/*
 * Resets the auth state and refreshes access data with two null tokens; only then is the waiting
 * continuation resumed.
 */
package auth2

import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal suspend fun OpenIdConnectAuthManagerCommon.logoutTokensResetBody(
    continuation: CancellableContinuation<Unit>
) {
    authStateManager.reset()
    refreshAccessData(Tokens(null, null))
    continuation.resume(Unit)
}
