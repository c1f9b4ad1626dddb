/*
 * Appends each cached article that a block's elements point to onto contentList, and records its
 * type in adMap under the index it gets in the list. Elements without a URL, a resolvable id or a
 * cache entry are skipped.
 */
package app.articlelist2

import activityutils.resolveArticleIdOrFallback
import dk.jp.android.entities.capi.template.BlockItem
import dk.jp.android.features.articleList.ArticleListContent
import java.util.concurrent.ConcurrentHashMap
import app.articlelist.ArticleType

internal suspend fun CAPIArticleListDataGetter.handleArticleMap(
    blockItem: BlockItem,
    adMap: ConcurrentHashMap<Int, ArticleType>,
    contentList: MutableList<ArticleListContent>
) {
    blockItem.elements?.let { elements ->
        for ((index, element) in elements.withIndex()) {
            val url = element.url ?: continue
            val contentId = url.resolveArticleIdOrFallback(true) ?: continue
            val article = dataRepository.getArticleCache()[contentId] ?: continue
            // The size is read before add, so the key is the new item's index. The index passed
            // here is the element's place in the block, so if element 0 is skipped, no later
            // element becomes a top article.
            adMap[contentList.size] = blockLayoutToArticleListLayoutType(blockItem.layout, index)
            contentList.add(article)
        }
    }
}
