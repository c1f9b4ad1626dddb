/*
 * Runs InvokeFetchObjectCoroutine on the IO dispatcher, so the fetch and its onResult or onNull
 * callback both execute there. The caller stays suspended until that result is resumed.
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

internal class InvokeFetchObjectOrNullCoroutine (
    private val service: BFFService,
    private val url: HttpUrl?,
    private val builder: Request.Builder,
    private val method: BFFService.RequestMethod,
    private val onResult: suspend (List<JobAd>) -> Unit,
    private val onNull: suspend () -> SyncResource<List<JobAd>>?
) {
    /**
     * coroutineScope provides the scope for launch and keeps this call open until the launched
     * child completes.
     */
    suspend fun invoke(): SyncResource<List<JobAd>> = coroutineScope {
        suspendCancellableCoroutine<SyncResource<List<JobAd>>> { continuation ->
            // fetching and the callbacks run on the IO dispatcher
            launch(Dispatchers.IO) {
                continuation.resume(
                    InvokeFetchObjectCoroutine(
                        service,
                        url,
                        builder,
                        method,
                        onResult,
                        onNull
                    ).invoke()
                )
            }
            // If the waiting coroutine is cancelled, InvokeFetchErrorLogger logs the cause through
            // the service.
            continuation.invokeOnCancellation(InvokeFetchErrorLogger(service))
        }
    }
}
