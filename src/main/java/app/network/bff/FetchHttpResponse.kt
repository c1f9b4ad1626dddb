/*
 * Suspends the caller until a page has been fetched and decoded on the IO dispatcher. The
 * continuation is handed to ParseHttpResponse, which resumes it with the FetchResult.
 */
package app.network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request

internal class FetchHttpResponse(
    private val service: BFFService,
    private val url: HttpUrl,
    private val request: Request.Builder,
    private val callback: BFFService.RequestMethod,
    private val scope: CoroutineScope
) {
    suspend operator fun invoke(): FetchResult<ServicePage> = suspendCancellableCoroutine { continuation ->
        scope.launch(Dispatchers.IO) {
            ParseHttpResponse(service, url, request, callback, continuation).invoke()
        }.also {
            // The handler only logs the cancellation cause through the service; it does not stop
            // the launched job.
            continuation.invokeOnCancellation(LogErrorHandler(service))
        }
    }
}
