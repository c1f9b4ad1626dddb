/*
 * Serializable holder for a single nullable string, content, decoded via kotlinx.serialization.
 */
package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

@Serializable
data class InfoTicker(
    val content: String?
)
