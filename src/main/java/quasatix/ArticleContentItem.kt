package quasatix

/**
 * One item of an article's content; type is the view type the article content adapter shows it with.
 */
interface ArticleContentItem {
    val type: Int
}
