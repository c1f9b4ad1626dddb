/*
 * Serializable bundle of six nullable integer IDs, so callers must handle null for each one.
 */
package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

@Serializable
data class Vendor(
    val adformMID: Int?,
    val rubiconZone: Int?,
    val appnexusID: Int?,
    val rubiconSiteID: Int?,
    val criteoId: Int?,
    val pubmaticAdSlot: Int?
)
