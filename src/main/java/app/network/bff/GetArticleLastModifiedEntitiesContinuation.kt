package app.network.bff

import app.cache.ArticleLastModifiedEntity
import app.sync.SyncStatus
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Reads when each stored article was last modified: CACHE with the ids found, or GENERAL_ERROR
 * when the read fails.
 */
class GetArticleLastModifiedEntitiesContinuation(
    private val service: BFFService,
    private val articleIds: Set<String>,
    private val continuation: CancellableContinuation<FetchResult<Map<String, ArticleLastModifiedEntity>>>,
) {
    fun invokeSuspend() {
        val result = try {
            FetchResult(SyncStatus.CACHE, service.database.articleDao().findLastModifiedByIds(articleIds))
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
            FetchResult(SyncStatus.GENERAL_ERROR, null, e)
        }
        continuation.resume(result)
    }
}
