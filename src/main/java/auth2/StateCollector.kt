/*
 * Collects access-management states and applies each one to the owner. It schedules init-state
 * work on the main dispatcher and a data refetch on the owner's scope when logout is requested. It
 * copies user details and grants into the stored user info. It then republishes the state as user
 * access data.
 */
package auth2

import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class StateCollector<T>(
    private val owner: OpenIdConnectAuthManagerCommon,
    private val scope: CoroutineScope,
) : FlowCollector<AccessManagementResponseState> {
    override suspend fun emit(value: AccessManagementResponseState) {
        handleState(value)
    }
    private suspend fun handleState(value: AccessManagementResponseState) {
        // A null response skips every side effect, but the emission at the end still happens.
        value.accessManagementResponse?.let {amr->
            amr.userAccess?.let { userAccess ->
                userAccess.userSession?.let { userSession ->
                    scope.launch(Dispatchers.Main, block = ApplyInitState(owner, userSession.hasDeviceLimitBeenReached))
                }
            }
            // The refetch goes to the owner's own scope, not the collector's scope.
            if (amr.logOutTheUser) {
                owner.getCoroutineScope().launch(Dispatchers.Default, block = InitFetchData(owner))
            }

            // The stored object is mutated and then written back. A null userInfo clears email,
            // name and ssoId, while a null userAccess leaves the previous grant flags unchanged.
            owner.userInfoStore.getUserInfo().apply {
                emailAddress = amr.userInfo?.emailAddress
                nameOfUser = amr.userInfo?.nameOfUser
                ssoId = amr.userInfo?.ssoId
                amr.userAccess?.let { userAccess ->
                    grantAccess = userAccess.hasAccess
                    grantAccessLight = userAccess.hasJPLokalAccess
                    hasAdFreeAccess = userAccess.hasAdFreeAccess
                    hasReadingListGrant = userAccess.hasReadingListAccess
                    hasGiftGrant = userAccess.hasGiftAccess
                }
                owner.userInfoStore.setUserInfo(this)
            }
        }
        // Emitted for every state, including a null response, so subscribers always see the
        // isUpdating value.
        owner.getUserAccessDataFlow().emit(owner.buildUserAccessData(value.accessManagementResponse, value.isUpdating))
    }
}
