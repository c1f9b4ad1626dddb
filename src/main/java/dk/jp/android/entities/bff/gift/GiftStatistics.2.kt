package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

/**
 * No defaults: under default Json settings every key must be present, though it may be null.
 */
@Serializable
data class GiftStatistics(
    val giftLimit: Int?,
    val giftedContent: List<GiftedContent>?,
    val giftsAvailable: Int?,
    val giftsGiven: Int?,
)
