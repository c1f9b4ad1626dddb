/*
 * Runs FetchObjectFromUrlCoroutine on the IO dispatcher and suspends the caller until that result
 * is resumed, cast to a list of JobAd.
 */
package app.network.bff

import dk.jp.android.entities.jobAds.JobAd
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request

internal class FetchObjectOrNullCoroutine(
    private val service: BFFService,
    private val url: HttpUrl?,
    private val builder: Request.Builder,
    private val method: BFFService.RequestMethod
) {
    /**
     * coroutineScope supplies the scope for launch, so this call returns only after the launched
     * child has finished.
     */
    suspend fun fetch(): SyncResource<List<JobAd>> = coroutineScope {
        suspendCancellableCoroutine<SyncResource<List<JobAd>>> { continuation ->
            // request and parsing run on the IO dispatcher
            launch(Dispatchers.IO) {
                val res = FetchObjectFromUrlCoroutine(
                    service,
                    url,
                    builder,
                    method
                ).fetch()
                @Suppress("UNCHECKED_CAST")
                continuation.resume(res as SyncResource<List<JobAd>>)
            }
            // If the waiting coroutine is cancelled, FetchObjectErrorLogger logs the cause through
            // the service.
            continuation.invokeOnCancellation(FetchObjectErrorLogger(service))
        }
    }
}
