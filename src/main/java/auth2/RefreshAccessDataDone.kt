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
    // Both flags follow hasChanged: a changed result marks the refresh as both needed and in
    // progress.
    refreshInProgress.set(hasChanged)
    authStateManager.reset()
    userInfoStore.resetUserInfo()
    scope.launch(Dispatchers.Default) { emitUserAccessDataBody(accessData, hasChanged) }
}
