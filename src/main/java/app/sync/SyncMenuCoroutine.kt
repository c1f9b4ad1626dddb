/*
 * Drives one sync pass. It may start a background cache flush, then syncs the menu, then fills the
 * template and job-ad caches in parallel while common articles sync on IO. The common-articles
 * status is recorded on Main and returned. The cache fills are children of coroutineScope, so
 * invoke returns only after both finish, and a failure in either cancels the pass.
 */
package app.sync

import com.google.firebase.firestore.Source
import com.google.firebase.perf.metrics.Trace
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class SyncMenuCoroutine(
        private val loadStrategy: LoadStrategy,
        private val servicePage: String,
        private val source: Source,
        private val repository: FirestoreRepository,
        private val trace: Trace,
    ) {
        suspend operator fun invoke(): SyncStatus {
            return coroutineScope {
                if (
                    loadStrategy != LoadStrategy.OFFLINE &&
                    NetworkConnectivityMonitor.isConnected()
                ) {
                    // Only the launch call sits in supervisorScope; the returned Job is dropped
                    // and never awaited, so the flush does not delay this pass.
                    supervisorScope {
                        LaunchParseCoroutine(repository).invoke()
                    }
                }

                JPLog.logDebug(
                    "SYNC_DEBUG_LOG",
                    "syncData($loadStrategy, $servicePage) syncMenu($source) initiating.",
                )
                // The menu sync finishes before either cache fill is launched.
                repository.syncMenu(source)

                launch(Dispatchers.IO) {
                    CacheFillCoroutine(repository, source).invoke()
                }

                launch(Dispatchers.IO) {
                    JobAdsCacheCoroutine(repository, loadStrategy).invoke()
                }

                JPLog.logDebug(
                    "SYNC_DEBUG_LOG",
                    "syncData($loadStrategy, $servicePage) syncCommonArticles($source) initiating.",
                )
                val result = withContext(Dispatchers.IO) {
                    SyncCommonArticlesCoroutine(repository, source).invoke()
                }
                // The result is recorded before coroutineScope waits for the two cache fills to
                // complete.
                withContext(Dispatchers.Main) {
                    SyncResultLogCoroutine(
                        trace,
                        result,
                        repository,
                        source,
                        loadStrategy,
                        servicePage,
                    ).invoke()
                }
                result
            }
        }
    }
