/*
 * Suspends the caller until HttpUrlInvokeBody, launched on the IO dispatcher in the given scope,
 * resumes it with the final template result.
 */
package app.network.bff

import dk.jp.android.entities.capi.template.ArticleTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request

// IO 디스패처에서 HttpUrlInvokeBody 를 실행하고 그 결과를 기다린다.
class HttpUrlInvokeFetch(
    private val service: BFFService,
    private val url: HttpUrl?,
    private val request: Request.Builder,
    private val method: BFFService.RequestMethod,
    private val block: suspend (ArticleTemplate) -> Unit,
    private val onFailure: suspend () -> FetchResult<ArticleTemplate>?,
) {
    suspend fun run(scope: CoroutineScope): FetchResult<ArticleTemplate> =
        suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                // The continuation is handed over so the body can resume it once its callbacks
                // have run.
                HttpUrlInvokeBody(service, url, request, method, block, continuation, onFailure).run()
            }
            // The handler only logs the cancellation cause, if there is one, to Crashlytics.
            continuation.invokeOnCancellation(HttpUrlInvokeErrorLogger(service)::log)
        }
}
