/*
 * Builds a GET request for the article map, with each id as a query parameter and any stored
 * last-modified value as a header. It runs the request through the service and resumes the
 * continuation passed in with the outcome.
 */
package app.network.bff

import app.sync.SyncStatus
import dk.jp.android.entities.capi.article.Article
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

class ArticleMapRequestCoroutine(private val ids: Set<String>, private val service: BFFService, private val continuation: CancellableContinuation<FetchResult<Map<String, Article>>>) {
    suspend fun run() {
        // An empty id set resumes with IGNORED and no data, skipping both Room and the network.
        if (ids.isEmpty()) {
            continuation.resume(FetchResult(SyncStatus.IGNORED, null))
            return
        }

        // A failed Room lookup is swallowed, so the request is still sent, just without
        // last-modified headers.
        val lastModifiedEntities = try {
            service.getArticleLastModifiedEntitiesFromRoom(ids).data
        } catch (_: Exception) {
            null
        }
        // Keeps only each entity's lastModified value, under the same id key.
        val lastModifiedDates = lastModifiedEntities?.mapValues { it.value.lastModified }

        val headers = Request.Builder()
        val urlBuilder = HttpUrl.Builder().scheme("https").host("app-bff.aws.publisher.example").addPathSegments("capi/articleMap")
        // Every id becomes a query parameter; ids with a known last-modified value also get a header keyed by the id.
        ids.forEach {
            urlBuilder.addQueryParameter("articleId", it)
            val lastModified = lastModifiedDates?.get(it)
            if (lastModified != null) {
                headers.addHeader(it, lastModified)
            }
        }
        val url = urlBuilder.addQueryParameter("siteName", "2022091").build()

        // coroutineScope does not return until every child that getObjectOrNullAndInvoke launches
        // in this scope has finished.
        val result = coroutineScope {
            service.getObjectOrNullAndInvoke(
                this,
                url,
                headers,
                BFFService.RequestMethod(BFFService.HttpMethod.GET, null),
                service::processArticleMap,
                ArticleMapResultContinuation()
            )
        }
        continuation.resume(result)
    }
}
