/*
 * Fetches and decodes a page, then resumes the waiting continuation with one result. A decoded
 * page goes to onResult. A missing page lets onError supply a replacement.
 */
package app.network.bff

import app.sync.SyncStatus
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

internal class InvokeHttpCallback(
    private val service: BFFService,
    private val url: HttpUrl,
    private val request: Request.Builder,
    private val callback: BFFService.RequestMethod,
    private val onResult: suspend (ServicePage) -> (Unit),
    private val continuation: CancellableContinuation<FetchResult<ServicePage>>,
    private val onError: suspend () -> FetchResult<ServicePage>?
) {
    suspend operator fun invoke() {
        // coroutineScope returns only after the work FetchHttpResponse launched into it has
        // finished.
        var result = coroutineScope {
            FetchHttpResponse(service, url, request, callback, this).invoke()
        }

        val value = result.value
        // The value is null after a non-OK status, an empty body or a failed decode.
        if (value == null) {
            // Fall back to the alternative result when nothing was parsed
            try {
                val fallback = onError()
                // A null fallback, for example from nullResult, keeps the original status and
                // error.
                if (fallback != null) {
                    result = fallback
                }
            } catch (e: Exception) {
                logAndFail(e)
                // A throwing fallback replaces the result with GENERAL_ERROR carrying that
                // exception.
                result = FetchResult(SyncStatus.GENERAL_ERROR, null, e)
            }
        } else {
            try {
                onResult(value)
            } catch (e: Exception) {
                // A failure in onResult is only logged, and the fetched result is still delivered
                // unchanged.
                logAndFail(e)
            }
        }
        continuation.resume(result)
    }

    /**
     * The URL is attached as a custom key before logging, so the report shows which request
     * failed.
     */
    fun logAndFail(e: Exception) {
        service.crashlytics?.setCustomKey("url", url.toString())
        JPLog.logThrowable(service.crashlytics, service.tag, e)
    }
}
