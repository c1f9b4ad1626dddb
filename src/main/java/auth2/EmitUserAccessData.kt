/*
 * Builds user access data from a backend response and its changed flag, then emits it on
 * accessDataFlow.
 */
package auth2

import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse

internal suspend fun OpenIdConnectAuthManagerCommon.emitUserAccessDataBody(
    accessData: AccessManagementResponse?,
    hasChanged: Boolean
) {
    buildUserAccessData(accessData, hasChanged).let { userAccessData ->
        accessDataFlow.emit(userAccessData)
    }
}
