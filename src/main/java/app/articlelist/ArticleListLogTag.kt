/*
 * Holds one log tag, the simple class name of ArticleListAdapter, computed once.
 */
package app.articlelist

object ArticleListLogTag {

    private val tag: String = ArticleListAdapter::class.java.simpleName

    fun getTag(): String = tag
}
