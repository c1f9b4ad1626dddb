/*
 * Hands the whole article map to insertArticlesInRoom and does nothing else.
 */
package app.network.bff

import dk.jp.android.entities.capi.article.Article

internal suspend fun BFFService.processArticleMap(
        articleMap: Map<String, Article>,
) {
    articleMap.insertArticlesInRoom()
}
