/*
 * Turns a reading-list membership check into a suspending call. invoke suspends and launches
 * ReadingListCheckCoroutine on Dispatchers.IO in the caller's scope. That coroutine resumes the
 * continuation with the lookup result, or null.
 */
package app.network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class ReadingListCheckContinuation(private val database: JPRoomDatabase?, private val articleId: String, private val service: BFFService) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean? {
        return suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                ReadingListCheckCoroutine(database, continuation, articleId, service).run()
            }
            // When the continuation is cancelled, a non-null cause is logged.
            continuation.invokeOnCancellation(ReadingListCancelHandler(service))

        }
    }
}
