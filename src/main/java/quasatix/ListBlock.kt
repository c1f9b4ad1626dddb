package quasatix

import richtext.RichText

/**
 * All list items share one RichText; lists are unordered by default.
 */
class ListBlock(val listOfListItems: RichText, val ordered: Boolean = false) : ArticleContentItem {

    override val type: Int = 11
}
