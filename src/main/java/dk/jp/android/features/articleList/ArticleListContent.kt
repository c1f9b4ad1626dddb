/*
 * Serializable base class that carries an optional tag, which stays null unless a caller passes
 * one.
 */
package dk.jp.android.features.articleList

import kotlinx.serialization.Serializable

@Serializable
open class ArticleListContent(
    val tag: String? = null,
)
