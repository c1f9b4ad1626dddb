/*
 * Deletes entries older than cutoff through an optional DAO, skipping the deletion when the DAO is
 * null, and logs any exception through JPLog. It then resumes the waiting continuation.
 */
package app.network.bff

import app.cache.dao.ExpirableDao
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class DeleteEntriesContinuation(private val currentEntries: ExpirableDao?,private val cutoff: Long,private val service : BFFService, private val continuation : CancellableContinuation<Unit>) {

    suspend fun invokeSuspend() {
        try {
            currentEntries?.deleteExpired(cutoff)
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
        }

        // Reached after success, failure or a null DAO, so the suspended caller always continues.
        continuation.resume(Unit)

    }
}
