/*
 * Picks TOP_ARTICLE only for a block's first element whose layout is in loadTopArticleArray;
 * everything else is standard.
 */
package app.articlelist2

import app.articlelist.ArticleType

internal suspend fun CAPIArticleListDataGetter.blockLayoutToArticleListLayoutType(layout: String?, index: Int): ArticleType {
    return if (index == 0 && loadTopArticleArray().contains(layout)) {
        ArticleType.TOP_ARTICLE
    } else {
        ArticleType.STANDARD_ARTICLE
    }
}
