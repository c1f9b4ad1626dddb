/*
 * Serializable result with a required validation token and an optional, mutable token URL.
 */
package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

@Serializable
data class GiftedContentCreated(
    val validationToken: String,
    var nativeAppTokenUrl: String? = null
)
