package app.sync

import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.y2_2

internal suspend fun CoroutineScope.delayedSync(
    fetch: LoadStrategy,
    sourceTag: String,
    repository: BFFRepository,
    pageId: String,
    trace: Trace,
): SyncStatus {
    // The whole sync step runs inside this call, which also receives the strategy's timeout value.
    return y2_2.d(fetch.timeout) {
        syncDataStep(fetch, sourceTag, repository, pageId, trace)
    }
}
