/*
 * Serializable state holding a nullable AccessManagementResponse alongside an isUpdating flag,
 * kept together as one value.
 */
package dk.jp.jpauthmanager.entities.internal

import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse
import kotlinx.serialization.Serializable

@Serializable
data class AccessManagementResponseState(
    val accessManagementResponse: AccessManagementResponse?,
    val isUpdating: Boolean
)
