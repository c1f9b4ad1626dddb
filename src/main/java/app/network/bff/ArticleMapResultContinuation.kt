/*
 * ArticleMapRequestCoroutine passes this as the final argument to getObjectOrNullAndInvoke.
 */
package app.network.bff

import dk.jp.android.entities.capi.article.Article

/**
 * Always yields no result.
 */
class ArticleMapResultContinuation : suspend () -> FetchResult<Map<String, Article>>? {
    override suspend fun invoke(): FetchResult<Map<String, Article>>? {
        return null
    }
}
