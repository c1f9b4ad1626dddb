/*
 * Type-5 content item with rating and info strings. create copies both from a ReviewBoxItem, and
 * both are null when the item is null.
 */
package quasatix

import dk.jp.android.entities.capi.article.ReviewBoxItem

class ReviewBlock(val rating: String?, val info: String?) : ArticleContentItem {

    companion object ReviewBlockFactory {
        fun create(reviewBoxItem: ReviewBoxItem?): ReviewBlock {
            return ReviewBlock(reviewBoxItem?.rating, reviewBoxItem?.info)
        }
    }

    override val type: Int = 5
}
