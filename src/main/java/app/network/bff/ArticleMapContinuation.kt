package app.network.bff

import kotlin.coroutines.resume
import app.sync.LoadStrategy
import dk.jp.android.entities.capi.article.Article
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads the article map for a set of article ids with the given [LoadStrategy].
 */
class ArticleMapContinuation(private val ids: Set<String>, private val loadStrategy: LoadStrategy,
                             private val service: BFFService) {
    companion object {
        suspend fun fetchArticleMap(
            service: BFFService,
            ids: Set<String>
        ): FetchResult<Map<String, Article>> {
            // This path always downloads, with no load-strategy choice.
            return downloadArticleMap(service, ids)
        }

        /**
         * Downloads the article map from the BFF service.
         *
         * The incoming set of ids are converted into request parameters.
         */
        suspend fun downloadArticleMap(
            service: BFFService, ids: Set<String>
        ): FetchResult<Map<String, Article>> {
            // The launched job is a child of this coroutineScope, so the call returns only after
            // the job ends, and cancelling the caller cancels the job.
            return coroutineScope {
                suspendCancellableCoroutine { continuation ->
                    launch(Dispatchers.IO) {
                        ArticleMapRequestCoroutine(ids, service, continuation).run()
                    }
                    continuation.invokeOnCancellation(ArticleMapLogHandler(service))
                }
            }
        }
    }

    /**
     * Starts an [ArticleMapLoader] with [loadStrategy] in [scope] and suspends until it resumes the continuation.
     *
     * [FetchResult]
     *
     * [LoadStrategy]
     */
    suspend operator fun invoke(
        scope: CoroutineScope
    ): FetchResult<Map<String, Article>> {
        // Unlike downloadArticleMap, the job runs in the caller-supplied scope, so it can outlive
        // this call if only the caller is cancelled.
        return suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                continuation.resume(service.getArticleMap(ids, loadStrategy))
            }
            continuation.invokeOnCancellation(ArticleMapLogHandler(service))
        }
    }
}
