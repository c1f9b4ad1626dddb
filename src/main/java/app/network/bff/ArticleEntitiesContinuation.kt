package app.network.bff

import app.cache.ArticleEntity
import app.sync.SyncStatus
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Reads the stored article rows for the ids: CACHE with the rows found, or GENERAL_ERROR when the
 * read fails.
 */
class ArticleEntitiesContinuation(
    private val service: BFFService,
    private val articleIds: Set<String>,
    private val continuation: CancellableContinuation<FetchResult<Map<String, ArticleEntity>>>,
) {
    fun invokeSuspend() {
        val result = try {
            FetchResult(SyncStatus.CACHE, service.database.articleDao().findByIds(articleIds))
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
            FetchResult(SyncStatus.GENERAL_ERROR, null, e)
        }
        continuation.resume(result)
    }
}
