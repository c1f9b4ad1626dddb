/*
 * Enumerates the article sections a caller can choose from, including NONE.
 */
package activityutils

enum class ArticleSection {
    FRONTPAGE,
    LATEST_NEWS,
    READING_LIST,
    NONE
}
