/*
 * Records the outcome of a sync pass: it tags the trace with the status name, clears the first-run
 * flag and logs completion.
 */
package app.sync

import com.google.firebase.firestore.Source
import com.google.firebase.perf.metrics.Trace
import dk.jp.common.JPLog

class SyncResultLogCoroutine(
        private val trace: Trace,
        private val status: SyncStatus,
        private val repository: FirestoreRepository,
        private val source: Source,
        private val loadStrategy: LoadStrategy,
        private val servicePage: String,
    ) {
        suspend operator fun invoke() {
            trace.putAttribute("SYNC_RESULT", status.name)

            // The flag is cleared whatever the status, including failures, and apply writes it
            // asynchronously.
            repository.sharedPreferences.edit().putBoolean(
                "firstTimeAppIsRun",
                false,
            ).apply()
            // Crashlytics state is reset only after a successful sync whose source was not the
            // cache alone.
            if (source != Source.CACHE && status == SyncStatus.OK) {
                repository.resetCrashlytics()
            }
            JPLog.logDebug(
                "SYNC_DEBUG_LOG",
                "syncData($loadStrategy, $servicePage) syncCommonArticles($source) done.",
            )
        }
    }
