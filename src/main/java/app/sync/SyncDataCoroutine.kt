/*
 * Runs one full sync pass through SyncMenuCoroutine, bounded by the load strategy's timeout.
 */
package app.sync

import com.google.firebase.firestore.Source
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.withTimeout

class SyncDataCoroutine(
        private val loadStrategy: LoadStrategy,
        private val servicePage: String,
        private val source: Source,
        private val repository: FirestoreRepository,
        private val trace: Trace,
    ) {
        suspend operator fun invoke(): SyncStatus {
            // On expiry withTimeout throws TimeoutCancellationException and cancels the pass,
            // including the cache fills launched inside SyncMenuCoroutine's coroutineScope; the
            // flush job from LaunchParseCoroutine has its own scope and keeps running.
            return withTimeout(loadStrategy.timeout) {
                SyncMenuCoroutine(
                    loadStrategy,
                    servicePage,
                    source,
                    repository,
                    trace,
                ).invoke()
            }
        }
    }
