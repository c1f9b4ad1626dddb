/*
 * Serializable pair of ID and access tokens, either possibly null.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class Tokens(
    val idToken: String?,
    val accessToken: String?
)
