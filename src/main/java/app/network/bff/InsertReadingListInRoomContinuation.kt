/*
 * Saves a reading-list page as JSON text in the reading-list table, encoding it with the Json
 * instance taken from the service's current api response.
 */
package app.network.bff

import app.cache.ReadingListEntity
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import serialization.ApiSuccess
import serialization.CacheFailure

/**
 * Encodes the reading list page and stores it as the one reading-list row. Every failure is
 * logged, and the continuation is resumed either way.
 */
class InsertReadingListInRoomContinuation(
    private val service: BFFService,
    private val readingList: ReadingListWithOffset,
    private val continuation: CancellableContinuation<Unit>,
) {
    suspend fun invokeSuspend() {
        try {
            // An ApiSuccess supplies its json directly, and a CacheFailure supplies one only when
            // it wraps an ApiSuccess. Any other state throws, and the catch then logs it, so
            // nothing is saved.
            val json = when (val apiValue = service.apiResponse) {
                is ApiSuccess -> apiValue.json
                is CacheFailure -> (apiValue.encodingInterface as? ApiSuccess)?.json
                    ?: throw IllegalArgumentException().fillInStackTrace()
                else -> throw IllegalArgumentException().fillInStackTrace()
            }
            // Encoding and saving share the try, so a serialization error is logged the same way
            // as a database error.
            service.database.readingListDao().save(ReadingListEntity(readingListJson = json.encodeToString(ReadingListWithOffset.serializer(), readingList)))
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
        }
        // Placed outside the try, so the caller resumes even after a failure; since Unit is
        // returned in both cases, the caller cannot tell success from failure.
        continuation.resume(Unit)
    }
}
