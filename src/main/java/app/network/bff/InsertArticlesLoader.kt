/*
 * Serializes a map of articles keyed by id into ArticleEntity rows and inserts them in one batched
 * DAO call, then resumes the given continuation. Each entry is encoded on its own, so a failure
 * drops only that entry, and every failure is logged through JPLog.
 */
package app.network.bff

import app.cache.ArticleEntity
import serialization.ApiSuccess
import serialization.CacheFailure
import dk.jp.android.entities.capi.article.Article
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.encodeToString

internal class InsertArticlesLoader(
    private val articles: Map<String, Article>,
    private val continuation: CancellableContinuation<Unit>,
    private val service: BFFService,
) {

    fun run() {
        val articleEntities = articles.mapNotNull {
            try {
                val tag = service.apiResponse
                val crashlyticsField = service.tag
                val crashlytics = service.crashlytics
                // The formatter is resolved for each entry; if neither response shape yields an
                // ApiSuccess json, every entry throws and is dropped.
                val cache = (tag as? ApiSuccess)?.json
                    ?: ((tag as? CacheFailure)?.encodingInterface as? ApiSuccess)?.json
                    ?: throw IllegalArgumentException().fillInStackTrace()
                val json = it.value?.let { article ->
                    try {
                        cache.encodeToString(article)
                    } catch (e: Exception) {
                        JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
                        null
                    }
                }
                // The row keeps the map key as articleId and the article's lastModified.
                if (json != null) {
                    ArticleEntity(
                        articleId = it.key,
                        articleJson = json,
                        lastModified = it.value.lastModified
                    )
                } else {
                    null
                }
            } catch (e: Exception) {
                JPLog.logThrowable(service.crashlytics, service.tag, e, "")
                null
            }
        }
        // Example: three entries with one failing to encode insert two rows in a single call, and
        // zero rows skip the DAO entirely.
        articleEntities.takeIf { it.isNotEmpty() }?.toTypedArray()?.let {
            try {
                service.database.articleDao().insertArticles(*it)
            } catch (e: Exception) {
                JPLog.logThrowable(service.crashlytics, service.tag, e)
            }
        }

        // Reached even after a failed insert, since that exception is caught above.
        continuation.resume(Unit)
    }
}
