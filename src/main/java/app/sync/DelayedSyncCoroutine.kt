/*
 * Wraps the sync step in a time limit taken from the load strategy.
 */
package app.sync

import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

internal suspend fun CoroutineScope.delayedSync(
    fetch: LoadStrategy,
    sourceTag: String?,
    repository: BFFRepository,
    pageId: String,
    trace: Trace,
): SyncStatus {
    // On timeout, withTimeout cancels the step and throws TimeoutCancellationException instead of
    // returning a status.
    return withTimeout(fetch.timeout) {
        syncDataStep(fetch, sourceTag, repository, pageId, trace)
    }
}
