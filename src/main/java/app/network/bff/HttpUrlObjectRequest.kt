/*
 * Suspends the caller until HttpUrlObjectFetch, launched on the IO dispatcher in the given scope,
 * resumes it with the decoded template result.
 */
package app.network.bff

import dk.jp.android.entities.capi.template.ArticleTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request

// IO 디스패처에서 HttpUrlObjectFetch 를 실행하고 그 결과를 기다린다.
class HttpUrlObjectRequest(
    private val service: BFFService,
    private val url: HttpUrl?,
    private val request: Request.Builder,
    private val method: BFFService.RequestMethod,
) {
    suspend fun run(scope: CoroutineScope): FetchResult<ArticleTemplate> =
        suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                // HttpUrlObjectFetch resumes the continuation once the call and decoding are done.
                HttpUrlObjectFetch(service, url, request, method, continuation).run()
            }
            // This only logs the cancellation cause to Crashlytics when the caller is cancelled
            // while waiting.
            continuation.invokeOnCancellation(HttpUrlErrorLogger(service)::log)
        }
}
