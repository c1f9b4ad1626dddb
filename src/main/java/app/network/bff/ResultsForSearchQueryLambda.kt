/*
 * Builds a search URL, fetches SearchResults through the service with a GET and resumes the
 * waiting continuation. It resumes with the fetched result, or with a GENERAL_ERROR result
 * carrying the exception.
 */
package app.network.bff

import dk.jp.android.entities.capi.searchResults.SearchResults
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.Request
import app.sync.SyncStatus
import kotlin.coroutines.resume

class ResultsForSearchQueryLambda(
    private val service: BFFService,
    private val continuation: CancellableContinuation<ApiResult<SearchResults>>,
    private val useSearchPath: Boolean,
    private val query: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val url = HttpUrl.Builder().scheme("https").host("app-bff.news.example").addPathSegment("search")
        if (useSearchPath) {
            // The query is used as a path: leading slashes and question marks are stripped, so
            // "/news/sport" becomes search/news/sport.
            url.addPathSegments(query.trimStart('/', '?'))
        } else {
            // Otherwise the query is sent as text and asks for the first 30 hits, starting at
            // offset 0.
            url.addQueryParameter("query", query)
            url.addQueryParameter("offset", "0")
            url.addQueryParameter("rows", "30")
        }
        // Added in both modes, after the path or the query parameters.
        url.addQueryParameter("siteName", "2022091")
        val httpUrl = url.build()
        val searchResult: ApiResult<SearchResults> = try {
            coroutineScope {
                // Passes a success callback that does nothing and a fallback that supplies no
                // result.
                service.getObjectOrNullFromHttpUrlAndInvoke<SearchResults>(
                    httpUrl,
                    Request.Builder(),
                    BFFService.RequestMethod(BFFService.HttpMethod.GET, null),
                    SearchResultsSuspendLambda(),
                    SearchResultsFallbackLambda(),
                )
            }
        } catch (e: Exception) {
            service.crashlytics?.setCustomKey("url", httpUrl.toString())
            JPLog.logThrowable(service.crashlytics, service.tag, e)
            ApiResult(SyncStatus.GENERAL_ERROR, null, e)
        }
        continuation.resume(searchResult)

    }
}
