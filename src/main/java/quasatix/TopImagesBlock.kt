/*
 * Type-13 content item whose top images are converted with toTopImagesList, or are null when
 * article.topImages is null.
 */
package quasatix

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.article.TopImagesItem
import topimages.toTopImagesList

class TopImagesBlock(article: Article) : ArticleContentItem {
    override val type: Int = 13
    val topImages: List<TopImagesItem>? = article.topImages?.toTopImagesList()
}
