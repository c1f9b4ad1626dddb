/*
 * Type-6 content item that keeps the article's top images and video as they are. Unlike
 * TopImagesBlock, it does not apply toTopImagesList.
 */
package quasatix

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.article.TopImagesItem
import dk.jp.android.entities.capi.article.Video

class VideoBlock(article: Article) : ArticleContentItem {

    override val type: Int = 6
    val topImages: List<TopImagesItem>? = article.topImages
    val video: Video? = article.video
}
