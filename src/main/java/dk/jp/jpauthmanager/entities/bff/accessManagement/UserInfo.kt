/*
 * Serializable user profile: email, name and SSO id, each nullable.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val emailAddress: String?,
    val nameOfUser: String?,
    val ssoId: String?
)
