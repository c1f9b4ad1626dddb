/*
 * Appends a header entry with the block's header text to contentList, tags its index in adMap as
 * BLOCK_HEADER_SECTION and returns the result of add.
 */
package app.articlelist2

import dk.jp.android.entities.capi.template.BlockItem
import dk.jp.android.features.articleList.ArticleListContent
import java.util.concurrent.ConcurrentHashMap
import app.articlelist.ArticleType
import articlelist.HeaderArticleListContent

internal fun handleBlockHeader(
    adMap: ConcurrentHashMap<Int, ArticleType>,
    contentList: MutableList<ArticleListContent>,
    blockItem: BlockItem
): Boolean {
    adMap[contentList.size] = ArticleType.BLOCK_HEADER_SECTION
    return contentList.add(HeaderArticleListContent(null, blockItem.headerText))
}
