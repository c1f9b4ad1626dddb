/*
 * Suspends the caller until InsertFrontpageMapCoroutine has written the frontpage map to the cache
 * on the IO dispatcher in the given scope.
 */
package app.network.bff

import dk.jp.android.entities.frapi.frontpage.Frontpage
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class InsertFrontpageMap(
    private val frontpages: Map<String, Frontpage>,
    private val service: BFFService,
) {
    suspend fun invoke(scope: CoroutineScope) {
        return suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                InsertFrontpageMapCoroutine(frontpages, service).invoke()
                // Resumes with Unit only after the insertion returns. On cancellation, the failure
                // handler logs the cause.
                continuation.resume(Unit)
            }
            continuation.invokeOnCancellation {
                InsertFrontpageMapFailureHandler(service).invoke(it)
            }
        }
    }
}
