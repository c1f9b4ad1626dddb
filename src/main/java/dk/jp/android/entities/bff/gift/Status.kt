/*
 * Serializable gift status with a date, validation count and token, each possibly null.
 */
package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

@Serializable
data class Status(
    val giftedDate: String?,
    val validationCount: Int?,
    val validationToken: String?
)
