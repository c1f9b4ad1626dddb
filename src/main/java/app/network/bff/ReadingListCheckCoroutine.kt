/*
 * Asks the Room DAO whether articleId is in the reading list and resumes the waiting continuation
 * with the answer.
 */
package app.network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ReadingListCheckCoroutine(private val database: JPRoomDatabase?, private val continuation: CancellableContinuation<Boolean?>, private val articleId: String, private val service: BFFService) {
    suspend fun run() {
        val result = try {
            // A null database or DAO gives null, not false.
            database?.articleInReadingListDao()?.isInReadingList(articleId)
        } catch (exception: Exception) {
            // An exception is logged and becomes null, so the continuation is still resumed.
            JPLog.logThrowable(service.crashlytics, service.tag, exception, "")
            null
        }
        continuation.resume(result)
    }
}
