package app.network.bff

import app.cache.ArticleInReadingListEntity
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores whether the article is in the reading list, so OFFLINE checks give the last online
 * answer. A failed insert is logged.
 */
class InsertIsArticleInReadingListCoroutine(
    private val articleId: String,
    private val isInReadingList: Boolean,
    private val service: BFFService,
) {
    suspend fun invoke() = withContext(Dispatchers.IO) {
        try {
            service.database.articleInReadingListDao().insertItems(ArticleInReadingListEntity(articleId, isInReadingList))
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
        }
    }
}
