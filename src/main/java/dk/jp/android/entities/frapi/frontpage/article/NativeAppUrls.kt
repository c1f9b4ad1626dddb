/*
 * Serializable image reference with two optional URL strings and an optional aspect-ratio width
 * and height.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

@Serializable
data class NativeAppUrls(
    val small: String?,
    val thumb: String?,
    val aspectWidth: Int?,
    val aspectHeight: Int?
)
