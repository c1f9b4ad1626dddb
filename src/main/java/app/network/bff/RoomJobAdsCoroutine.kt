/*
 * Suspends the caller while RoomJobAdsFetchCoroutine reads cached job ads on the IO dispatcher in
 * the given scope, then resumes the caller with the SyncResource from that read.
 */
package app.network.bff

import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class RoomJobAdsCoroutine(
    private val database: JPRoomDatabase,
    private val service: BFFService
) {
    suspend operator fun invoke(
        coroutineScope: CoroutineScope
    ): SyncResource<List<JobAd>> = suspendCancellableCoroutine { continuation ->
        coroutineScope.launch(Dispatchers.IO) {
            continuation.resume(
                RoomJobAdsFetchCoroutine(database, service).invoke()
            )
        }
        // If the call is cancelled, the cause, when present, is logged through
        // RoomJobAdsCancelHandler.
        continuation.invokeOnCancellation(RoomJobAdsCancelHandler(service)::invoke)
    }
}
