package auth2

import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Applies each access-management state to the owner's stored user info, then republishes it, even
 * when it has no response.
 */
class StateCollector<T>(
    private val owner: OpenIdConnectAuthManagerCommon,
    private val scope: CoroutineScope,
) : FlowCollector<AccessManagementResponseState> {
    override suspend fun emit(value: AccessManagementResponseState) {
        handleState(value)
    }
    private suspend fun handleState(value: AccessManagementResponseState) {
        value.getAccessManagementResponse()?.let {amr->
            amr.getUserAccess()?.let { userAccess ->
                userAccess.getUserSession()?.let { userSession ->
                    scope.launch(Dispatchers.Main, block = ApplyInitState(owner, userSession.getHasDeviceLimitBeenReached()))
                }
            }
            // Logout work runs on the owner's scope, not this collector's scope.
            if (amr.getLogOutTheUser()) {
                owner.coroutineScope.launch(Dispatchers.Default, block = InitFetchData(owner))
            }

            // Load, overwrite, save: missing user info overwrites the stored email, name and SSO
            // id with null.
            owner.userInfoStore.load().apply {
                setEmailAddress(amr.getUserInfo()?.getEmailAddress())
                setNameOfUser(amr.getUserInfo()?.getNameOfUser())
                setSsoId(amr.getUserInfo()?.getSsoId())
                // Without user access, the stored grant flags keep their loaded values.
                amr.getUserAccess()?.let { userAccess ->
                    setGrantAccess(userAccess.getHasAccess())
                    setGrantAccessLight(userAccess.getHasJPLokalAccess())
                    setHasAdFreeAccess(userAccess.getHasAdFreeAccess())
                    setHasReadingListGrant(userAccess.getHasReadingListAccess())
                    setHasGiftGrant(userAccess.getHasGiftAccess())
                }
                owner.userInfoStore.save(this)
            }
        }
        // Every state is published, after the store has been saved.
        owner.publishAccessStateOf(value)
    }
}
