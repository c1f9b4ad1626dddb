/*
 * Serializable request payload pairing the caller's tokens with its device information.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class AccessManagementBody(
    val tokens: Tokens,
    val deviceInformation: DeviceInformation
)
