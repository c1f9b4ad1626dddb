package app.articlelist2

import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle

/**
 * Fresh copies of the articles, so list-only values (rank, background override) set on them
 * never reach the cached front page.
 */
fun List<FRAPIArticle>.copyFrapiArticles(): List<FRAPIArticle> = map { it.copy() }
