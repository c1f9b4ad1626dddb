/*
 * Loads cached article entities for the given ids through the service, decodes each stored article
 * JSON and resumes the waiting continuation with a map from key to Article. When the cache read
 * yields no entities, its sync status and error are passed on unchanged. Otherwise the result is
 * always marked CACHE.
 */
package app.network.bff

import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.capi.article.Article
import dk.jp.common.JPLog
import serialization.CacheFailure
import serialization.ApiResponse
import serialization.ApiSuccess
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString
import app.sync.SyncStatus
import kotlin.coroutines.resume

class RoomArticlesLambda(
    private val service: BFFService,
    private val ids: Set<String>,
    private val continuation: CancellableContinuation<ApiResult<Map<String, Article>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val articleEntitiesFromRoom = service.getArticleEntitiesFromRoom(ids)
        val entities = articleEntitiesFromRoom.value
        val result: ApiResult<Map<String, Article>> = if (entities == null) {
            ApiResult(articleEntitiesFromRoom.syncStatus, null, articleEntitiesFromRoom.error)
        } else {
            // Entries whose article cannot be decoded are left out.
            ApiResult(SyncStatus.CACHE, entities
                .mapNotNull { (key, value) ->
                    try {
                        // Entries with blank JSON, a parse error or an unsupported response type
                        // are dropped, so three entities with one blank JSON give a map of two. If
                        // the response type has no usable Json format, every entry throws and the
                        // map is empty.
                        service.apiResponse.decodeArticle(value.articleJson, service.tag, service.crashlytics)
                            ?.let { article -> key to article }
                    } catch (e: Exception) {
                        JPLog.logThrowable(service.crashlytics, service.tag, e, "")
                        null
                    }
                }
                .toMap()
            )
        }
        continuation.resume(result)
    }
}

private fun ApiResponse.decodeArticle(
    articleJson: String?,
    crashlyticsField: String,
    crashlytics: FirebaseCrashlytics?,
): Article? {
    // The format is chosen as in the frontpage decoder: an ApiSuccess uses its own Json, and a
    // CacheFailure uses only that of a wrapped ApiSuccess.
    val format = when (this) {
        is ApiSuccess -> this.json
        is CacheFailure -> {
            val inner = decodingInterface
            if (inner !is ApiSuccess) throw IllegalArgumentException().fillInStackTrace()
            inner.json
        }

        else -> throw IllegalArgumentException().fillInStackTrace()
    }
    if (articleJson.isNullOrBlank()) return null
    return try {
        format.decodeFromString<Article>(articleJson)
    } catch (e: Exception) {
        JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
        null
    }
}
