/*
 * Type-3 facts box whose body comes from running the box text through the article HTML parser, so
 * the body holds parsed content items rather than raw HTML.
 */
package quasatix

import dk.jp.android.entities.capi.article.FactsBoxsItem
import app.media.text.ArticleContentHtmlParser

class FactsBoxBlock(val header: String?, val factBody: List<ArticleContentItem>) : ArticleContentItem {

    companion object FactsBoxFactory {
        fun create(factsBoxsItem: FactsBoxsItem?): FactsBoxBlock {
            val header = factsBoxsItem?.header
            // Wraps the text in a <p> element. A null item or null text still builds a block, with
            // a null header and "<p></p>" as the parser input.
            val paragraphs = ArticleContentHtmlParser().parseArticle(
                "<p>${factsBoxsItem?.text ?: ""}</p>",
                mutableListOf(),
                null
            )

            return FactsBoxBlock(header, paragraphs)
        }
    }

    override val type: Int = 3
}
