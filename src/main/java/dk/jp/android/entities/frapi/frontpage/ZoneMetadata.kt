/*
 * Holds a frontpage zone's display layout and color strings, decoded with kotlinx.serialization.
 */
package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

/**
 * Any field may be null; the layout is decoded through ZoneDisplayLayoutSerializer.
 */
@Serializable
data class ZoneMetadata(
    @Serializable(with = ZoneDisplayLayoutSerializer::class)
    val displayLayout: ZoneDisplayLayout?,

    val headerColor: String?,
    val contentBackgroundColor: String?,
    val headerFontColor: String?,
    val contentFontColor: String?,
)
