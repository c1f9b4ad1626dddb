/*
 * Serializable device identity: an id and a name, both required non-null strings.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInformation(
    val deviceId: String,
    val deviceName: String
)
