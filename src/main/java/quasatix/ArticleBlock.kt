/*
 * Type-19 content item that wraps a whole Article.
 */
package quasatix

import dk.jp.android.entities.capi.article.Article

class ArticleBlock(val article: Article) : ArticleContentItem {
    override val type: Int
        get() = 19
}
