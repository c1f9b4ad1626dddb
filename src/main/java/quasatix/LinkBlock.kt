/*
 * Type-17 content item with a required URL string and an optional image and caption.
 */
package quasatix

class LinkBlock(val url: String, val imageUrl: String?, val caption: String?) : ArticleContentItem {
    override val type: Int = 17

}
