package quasatix

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.article.TopImagesItem
import topimages.TopImagesMapper

class TopImagesBlock(article: Article) : ArticleContentItem {
    override val type: Int = 13
    /**
     * Null images stay null and skip the mapper.
     */
    val topImages: List<TopImagesItem>? = article.topImages?.let { TopImagesMapper.map(it) }
}
