/*
 * Serializable summary of a related article: id, title, kicker, link and subscriber flag, each
 * allowing null.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

@Serializable
data class RelatedArticle(
    val forSubscribers: Boolean?,
    val id: Int?,
    val kicker: String?,
    val link: String?,
    val title: String?
)
