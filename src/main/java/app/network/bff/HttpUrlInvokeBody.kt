/*
 * Runs one object request, then either hands the decoded template to block or asks onFailure for a
 * substitute result, and finally resumes the caller's continuation. HttpUrlInvokeFetch supplies
 * the continuation it is suspended on, so run ends by resuming it. Exceptions from block or
 * onFailure are logged to Crashlytics, with the url as a custom key, instead of being propagated.
 */
package app.network.bff

import app.sync.SyncStatus
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

// 객체를 가져와 값이 있으면 block 을 실행하고, 없으면 onFailure 결과로 대체한 뒤 continuation 을 재개한다.
class HttpUrlInvokeBody(
    private val service: BFFService,
    private val url: HttpUrl?,
    private val request: Request.Builder,
    private val method: BFFService.RequestMethod,
    private val block: suspend (ArticleTemplate) -> Unit,
    private val continuation: CancellableContinuation<FetchResult<ArticleTemplate>>,
    private val onFailure: suspend () -> FetchResult<ArticleTemplate>?,
) {
    suspend fun run() {
        // The scope waits for the launched IO work as well as for the resumed result.
        var fetchResult = coroutineScope {
            HttpUrlObjectRequest(service, url, request, method).run(this)
        }

        // A null value also covers an OK status with an empty or undecodable body.
        val value = fetchResult.value

        if (value == null) {
            try {
                // A null from onFailure keeps the original result, including its status and
                // exception.
                fetchResult = onFailure() ?: fetchResult
            } catch (throwable: Exception) {
                service.crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(service.crashlytics, service.tag, throwable)
                // A throwing onFailure replaces the result with GENERAL_ERROR, carrying that
                // exception.
                fetchResult = FetchResult(SyncStatus.GENERAL_ERROR, null, throwable)
            }
        } else {
            try {
                // A failure here is only logged, and the caller still receives the original
                // successful result.
                block(value)
            } catch (throwable: Exception) {
                service.crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(service.crashlytics, service.tag, throwable)
            }
        }

        // Resumes the caller with the original, substituted or GENERAL_ERROR result.
        continuation.resume(fetchResult)
    }
}
