/*
 * Fetches articles through getObjectOrNullFromHttpUrl. A decoded map goes to the caller's
 * processing lambda; with no map, the fallback is asked for a result. The continuation is then
 * resumed with the chosen outcome.
 */
package app.network.bff

import app.sync.SyncStatus
import dk.jp.android.entities.capi.article.Article
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

internal suspend fun BFFService.invokeAfterFetch(
        url: HttpUrl?,
        request: Request.Builder,
        method: BFFService.RequestMethod,
        processArticleMap: suspend (Map<String, Article>) -> Unit,
        continuation: CancellableContinuation<SyncResource<Map<String, Article>>>,
        fallback: suspend () -> SyncResource<Map<String, Article>>?
) {
    // coroutineScope returns only after the fetch launched in it has finished, so the result is
    // complete here.
    val syncResource =
            coroutineScope {
                getObjectOrNullFromHttpUrl(this, url, request, method)
            }

    val maybeArticleMap = syncResource.value
    val result =
            if (maybeArticleMap == null) {
                // without an article map the fallback may supply the result
                try {
                    // If fallback returns null, the fetch result is kept, and that result may be
                    // OK or an error status without a map.
                    fallback() ?: syncResource
                } catch (e: Exception) {
                    val crashlytics = crashlytics
                    if (crashlytics != null) {
                        crashlytics.setCustomKey("url", url.toString())
                    }
                    JPLog.logThrowable(this.crashlytics, tag, e)
                    // A fallback that throws is logged and reported as GENERAL_ERROR carrying its
                    // exception.
                    SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                }
            } else {
                try {
                    // This calls the passed-in lambda, because the parameter takes precedence over
                    // the extension function of the same name.
                    processArticleMap(maybeArticleMap)
                } catch (e: Exception) {
                    val crashlytics = crashlytics
                    if (crashlytics != null) {
                        crashlytics.setCustomKey("url", url.toString())
                    }
                    JPLog.logThrowable(this.crashlytics, tag, e)
                }
                // A processing failure is only logged; the fetch result is returned unchanged
                // either way.
                syncResource
            }

    continuation.resume(result)
}
