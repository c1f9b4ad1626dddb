/*
 * Type-1 content item that reads an article's header fields once, when it is constructed.
 */
package quasatix

import app.network.bff.resolveId
import dk.jp.android.entities.capi.article.Article

class ArticleMetaBlock(article: Article) : ArticleContentItem {

    override val type: Int = 1
    val title = article.titles?.default?.trim()
    val teaser = article.teasers?.default
    val publishedTime: String? = article.publishData?.publishedTimeFormatted
    val updateInfo = article.updateInfo
    /**
     * A missing locked value counts as unlocked.
     */
    val locked: Boolean = article.locked ?: false
    val infoText: String? = article.resolveId()
}
