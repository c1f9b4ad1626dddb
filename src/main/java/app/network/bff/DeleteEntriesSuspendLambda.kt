/*
 * Suspends the caller while a DeleteEntriesContinuation runs on the IO dispatcher inside scope,
 * and lets the caller continue once that continuation resumes it.
 */
package app.network.bff

import app.cache.dao.ExpirableDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class DeleteEntriesSuspendLambda(
    private val currentEntries: ExpirableDao?,
    private val cutoff: Long,
    private val service: BFFService
) {
    // Receiver scope of the coroutine, set before invokeSuspend runs
    lateinit var scope: CoroutineScope

    /**
     * scope must be assigned before this is called, or reading the lateinit property throws
     * UninitializedPropertyAccessException.
     */
    suspend fun invokeSuspend(): Unit =
        suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                DeleteEntriesContinuation(
                    currentEntries = currentEntries,
                    cutoff = cutoff,
                    service = service,
                    continuation = continuation
                ).invokeSuspend()
            }

            // If the caller is cancelled, the handler only logs the cause.
            continuation.invokeOnCancellation(DeleteEntriesErrorHandler(service))
        }
}
