/*
 * Serializable reply carrying a log-out flag plus optional user access and info.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class AccessManagementResponse(
    val logOutTheUser: Boolean,
    val userAccess: UserAccess?,
    val userInfo: UserInfo?
)
