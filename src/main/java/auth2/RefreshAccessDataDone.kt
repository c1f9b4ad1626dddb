package auth2

import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun OpenIdConnectAuthManagerCommon.refreshAccessDataDoneBody(
    scope: CoroutineScope,
    state: AccessManagementResponseState
) {
    val (accessData, hasChanged) = state
    needsRefresh.set(hasChanged)
    // needsRefresh follows hasChanged; the refresh has finished, so it is no longer in
    // progress.
    refreshInProgress.set(false)
    authStateManager.reset()
    userInfoStore.resetUserInfo()
    scope.launch(Dispatchers.Default) { emitUserAccessDataBody(accessData, hasChanged) }
}
