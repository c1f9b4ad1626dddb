/*
 * Type-4 content item with quote text and source. create copies both from a QuoteBoxesItem, and
 * both are null when that item is null.
 */
package quasatix

import dk.jp.android.entities.capi.article.QuoteBoxesItem

class QuoteBlock(val source: String?, val quote: String?) : ArticleContentItem {

    companion object QuoteBlockFactory {
        fun create(qb: QuoteBoxesItem?): QuoteBlock {
            return QuoteBlock(qb?.source, qb?.text)
        }
    }

    override val type: Int = 4
}
