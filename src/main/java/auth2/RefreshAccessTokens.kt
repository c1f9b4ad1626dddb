/*
 * Hands the tokens and dummy flag to accessManagementState to refresh access data, resuming the
 * continuation once that call returns.
 */
package auth2

import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

public suspend fun OpenIdConnectAuthManagerCommon.refreshAccessTokensBody(
    tokens: Tokens,
    isDummy: Boolean,
    continuation: CancellableContinuation<Unit>
) {
    accessManagementState.refreshAccessData(tokens, isDummy)
    continuation.resume(Unit)
}
