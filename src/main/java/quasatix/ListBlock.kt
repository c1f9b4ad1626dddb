/*
 * Type-11 content item holding Jsoup list elements. ordered defaults to false.
 */
package quasatix

import org.jsoup.select.Elements

class ListBlock(val listOfListItems: Elements, val ordered: Boolean = false) : ArticleContentItem {

    override val type: Int = 11
}
