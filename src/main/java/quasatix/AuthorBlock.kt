/*
 * Type-12 content item that gathers byline data from an article: partner image, plain-text lead,
 * alternative byline and authors.
 */
package quasatix

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.article.publishData.Author
import org.jsoup.Jsoup
import activityutils.nullIfBlank

class AuthorBlock(article: Article) : ArticleContentItem {

    override val type: Int = 12
    val imageUrl: String? = article.partner?.imageUrl
    /**
     * maerke is parsed as HTML and reduced to its trimmed text, so "<b> Foo </b>" becomes "Foo".
     * nullIfBlank is applied both before and after parsing.
     */
    val lead: String? = article.maerke?.nullIfBlank()?.let {
        val doc = Jsoup.parse(it)
        doc.text().trim().nullIfBlank()
    }

    val alternativeByline: String? = article.alternativeByline?.nullIfBlank()
    val authors: List<Author>? = article.publishData?.authors
}
