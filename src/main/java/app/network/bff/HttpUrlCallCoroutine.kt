package app.network.bff

import dk.jp.common.SecureDnsHttpClient
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Builds the request for [BFFService.callFromHttpUrl] from its url and method, runs it on the
 * shared HTTP client and resumes the caller with the response code and body.
 */
class HttpUrlCallCoroutine(
    private val service: BFFService,
    private val continuation: CancellableContinuation<FetchResult<BFFService.ResponseData>>,
    private val requestBuilder: Request.Builder,
    private val url: HttpUrl?,
    private val requestMethod: BFFService.RequestMethod,
) {
    suspend fun invoke(scope: CoroutineScope) {
        val request = requestBuilder.url(url!!).method(requestMethod.method.name, requestMethod.body).build()
        val call = SecureDnsHttpClient.httpClient().newCall(request)
        continuation.resume(ExecuteHttpCallRequest(Ref.ObjectRef(), call, service, request).invoke(scope))
    }
}
