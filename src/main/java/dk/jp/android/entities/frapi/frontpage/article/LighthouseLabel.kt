/*
 * Serializable article label with an optional text and an optional URL.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

@Serializable
data class LighthouseLabel(
    val label: String?,
    val url: String?,
)
