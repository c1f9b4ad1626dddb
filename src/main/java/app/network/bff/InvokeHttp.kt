/*
 * Runs a fetch on the IO dispatcher and suspends the caller until InvokeHttpCallback resumes it.
 * InvokeHttpCallback fetches and decodes the page, then either passes a decoded page to onResult
 * or asks onError for a replacement result. Any cancellation cause is logged through the service.
 */
package app.network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request

internal class InvokeHttp(
    private val service: BFFService,
    private val url: HttpUrl,
    private val request: Request.Builder,
    private val callback: BFFService.RequestMethod,
    private val onResult: suspend (ServicePage) -> (Unit),
    private val onError: suspend () -> FetchResult<ServicePage>?,
    private val scope: CoroutineScope
) {
    suspend operator fun invoke(): FetchResult<ServicePage> = suspendCancellableCoroutine { continuation ->
        scope.launch(Dispatchers.IO) {
            // Because the continuation is handed over, the FetchResult returned here is whatever
            // InvokeHttpCallback resumes with.
            InvokeHttpCallback(service, url, request, callback, onResult, continuation, onError).invoke()
        }.also { continuation.invokeOnCancellation(
            LogCancellationHandler(service)
        ) }
    }
}
