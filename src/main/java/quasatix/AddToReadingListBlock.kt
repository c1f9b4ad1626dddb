/*
 * Type-18 content item carrying an optional image URL for adding to the reading list.
 */
package quasatix

class AddToReadingListBlock(val addToReadingListImageUrl: String?) : ArticleContentItem {
    override val type: Int = 18
}
