/*
 * Suspends the caller until FrontpageArticleSync, launched on Dispatchers.IO in the given scope,
 * resumes it with Unit or null.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class SyncArticlesCoroutine(
    private val strategy: LoadStrategy,
    private val label: String,
    private val repository: BFFRepository,
    private val scope: CoroutineScope,
) {

    suspend fun run(): Unit? = suspendCancellableCoroutine { continuation ->
        scope.launch(Dispatchers.IO) {
            FrontpageArticleSync(strategy, label, repository, continuation).run()
        }

        // If the waiting caller is cancelled, SyncCancellationHandler logs the cause.
        continuation.invokeOnCancellation(SyncCancellationHandler(repository))
    }
}
