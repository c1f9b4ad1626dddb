/*
 * Serializable session result holding a hasDeviceLimitBeenReached flag and a nullable
 * userSessionId.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class UserSession(
    val hasDeviceLimitBeenReached: Boolean,
    val userSessionId: String?
)
