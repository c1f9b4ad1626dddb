/*
 * Suspends the caller while fetchAndParseArticles runs on the IO dispatcher in the given scope,
 * then resumes it with the parsed article map or an error; cancellation causes are logged.
 */
package app.network.bff

import dk.jp.android.entities.capi.article.Article
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request

suspend fun BFFService.getObjectOrNullFromHttpUrl(scope: CoroutineScope, url: HttpUrl?, request: Request.Builder, method: BFFService.RequestMethod): SyncResource<Map<String, Article>> = suspendCancellableCoroutine { continuation ->
    scope.launch(Dispatchers.IO) {
        fetchAndParseArticles(url, request, method, continuation)
    }
    continuation.invokeOnCancellation {
        logFetchCancellation(it)
    }
}
