/*
 * Holds one section's list content, per-position article-type templates, an optional id and title,
 * and a color.
 */
package articlelist

import app.articlelist.ArticleType
import dk.jp.android.features.articleList.ArticleListContent

class ArticleListSection(
    val articleListContent: List<ArticleListContent>,
    val positionTemplates: Map<Int, ArticleType>,
    val sectionId: Int?,
    val sectionColor: Int,
    val sectionTitle: String?
)
