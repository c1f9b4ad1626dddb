/*
 * Suspends until invokeAfterFetch, running on the IO dispatcher in the given scope, fetches
 * articles and then either processes them or falls back, resuming with the result; a cancellation
 * cause is logged.
 */
package app.network.bff

import dk.jp.android.entities.capi.article.Article
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request

suspend fun BFFService.getObjectOrNullAndInvoke(
        scope: CoroutineScope,
        url: HttpUrl?,
        request: Request.Builder,
        method: BFFService.RequestMethod,
        processArticleMap: suspend (Map<String, Article>) -> Unit,
        fallback: suspend () -> SyncResource<Map<String, Article>>?
):
        SyncResource<Map<String, Article>> = suspendCancellableCoroutine { continuation ->
    scope.launch(Dispatchers.IO) {
        invokeAfterFetch(url, request, method, processArticleMap, continuation, fallback)
    }
    // The handler only logs the cause and does not cancel the launched job.
    continuation.invokeOnCancellation {
        logInvokeCancellation(it)
    }
}
