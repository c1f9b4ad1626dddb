/*
 * Plain pair of article id and nullable lastModified, with no Room annotation.
 */
package app.cache

data class ArticleLastModifiedEntity(
        val articleId: String,
        val lastModified: String?
)
