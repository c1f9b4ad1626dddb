/*
 * Pairs a gift with its status, and either may be null when decoded.
 */
package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

@Serializable
data class GiftedContent(
    val gift: Gift?,
    val status: Status?
)
