/*
 * Serializable page of reading-list items carrying its current offset and a nullable next offset,
 * with an extension that gathers the articles' ids.
 */
package dk.jp.android.entities.bff.readingList

import kotlinx.serialization.Serializable

@Serializable
data class ReadingListWithOffset(
    val offsetCurrent: Int,
    val offsetNext: Int?,
    val readingListItems: List<ReadingListItem>,
)

/**
 * Null ids are skipped and repeated ids collapse into a single Set entry.
 */
fun ReadingListWithOffset.getArticleIds(): Set<Int> {
    return this.readingListItems.mapNotNull { it.frapiArticle.id }.toSet()
}
