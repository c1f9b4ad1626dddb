/*
 * Serializable reading-list entry pairing an article with the epoch milliseconds at which it was
 * saved.
 */
package dk.jp.android.entities.bff.readingList

import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import kotlinx.serialization.Serializable

@Serializable
data class ReadingListItem(
    val frapiArticle: FRAPIArticle,
    val savedTimeInMillisecondsSinceEpoch: Long,
)
