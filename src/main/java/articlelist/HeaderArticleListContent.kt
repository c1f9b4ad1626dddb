/*
 * Describes a header row in an article list: an optional string resource or text, an optional
 * click handler and zone metadata, and a layout type defaulting to block header. The optional tag
 * goes to the base class.
 */
package articlelist

import activityutils.nullIfBlank
import app.articlelist.ArticleType
import dk.jp.android.entities.frapi.frontpage.ZoneMetadata
import dk.jp.android.features.articleList.ArticleListContent

class HeaderArticleListContent(
    val headerStringRes: Int? = null,
    headerText: String?,
    tag: String? = null,
    val onClick: (() -> Unit)? = null,
    val zoneMetadata: ZoneMetadata? = null,
    val articleListContentLayoutType: ArticleType = ArticleType.BLOCK_HEADER
) : ArticleListContent(tag) {
    /**
     * Null input stays null; any other text is stored through nullIfBlank.
     */
    val headerText: String? = headerText?.nullIfBlank()
}
