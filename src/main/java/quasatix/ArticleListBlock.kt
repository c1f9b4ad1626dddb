/*
 * Type-7 content item holding a possibly null list of light articles. The companion create just
 * forwards that list to the constructor.
 */
package quasatix

import dk.jp.android.entities.capi.article.ArticleLight

class ArticleListBlock(val articles: List<ArticleLight>?) : ArticleContentItem {

    companion object ArticleListBlockFactory {
        fun create(article: List<ArticleLight>?): ArticleListBlock {
            return ArticleListBlock(article)
        }
    }

    override val type: Int = 7
}
