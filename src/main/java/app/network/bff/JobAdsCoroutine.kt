/*
 * Turns a job-ad fetch into a suspending call: it launches JobAdsFetchCoroutine on the IO
 * dispatcher in the given scope and resumes the waiting caller with that fetch's SyncResource.
 */
package app.network.bff

import app.sync.LoadStrategy
import dk.jp.android.entities.jobAds.JobAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class JobAdsCoroutine(private val loadStrategy: LoadStrategy, private val service: BFFService) {
    suspend operator fun invoke(
        coroutineScope: CoroutineScope
    ): SyncResource<List<JobAd>> = suspendCancellableCoroutine { continuation ->
        coroutineScope.launch(Dispatchers.IO) {
            continuation.resume(JobAdsFetchCoroutine(loadStrategy, service).invoke())
        }
        // If the call is cancelled, the cause, when present, is passed to JobAdsCancelHandler to
        // be logged.
        continuation.invokeOnCancellation(JobAdsCancelHandler(service)::invoke)
    }
}
