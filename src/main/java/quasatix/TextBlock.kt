/*
 * Type-2 content item carrying one non-null text string.
 */
package quasatix

class TextBlock(val textContent: String) : ArticleContentItem {
    override val type: Int = 2
}
