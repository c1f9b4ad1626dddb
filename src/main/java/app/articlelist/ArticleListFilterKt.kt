/*
 * Removes in place every list entry whose tag equals the given tag.
 */
package app.articlelist

import dk.jp.android.features.articleList.ArticleListContent

fun MutableList<ArticleListContent>.removeByTag(tag: String) {
    this.removeAll { it.tag == tag }
}
