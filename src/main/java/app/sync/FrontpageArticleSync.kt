/*
 * Refreshes the shared article cache with the articles of one cached frontpage, then resumes a
 * suspended caller through the continuation. The caller gets Unit once a fetched map is applied,
 * and null when fetching fails or yields no map.
 */
package app.sync

import dk.jp.common.JPLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FrontpageArticleSync(
    private val strategy: LoadStrategy,
    private val label: String,
    private val repository: BFFRepository,
    private val continuation: Continuation<Unit?>,
) {

    suspend fun run() {
        JPLog.logDebug("SYNC_DEBUG_LOG", "syncArticlesFromFrontpage($strategy, $label) init.")

        val frontpage = repository.frontpageCache.get(label)
        // A label with no cached frontpage gives an empty id set, and the fetch still runs with
        // it.
        val articleIds = frontpage?.articleIds ?: emptySet()

        JPLog.logDebug("SYNC_DEBUG_LOG", "syncArticlesFromFrontpage($strategy, $label) articleIds: $articleIds.")

        val response = try {
            repository.bffService.fetchArticles(articleIds, strategy)
        } catch (exception: Exception) {
            JPLog.logThrowable(repository.crashlytics, repository.tag, exception)
            // Resume before returning, or the caller suspended on this continuation would never
            // continue.
            continuation.resume(null)
            return
        }
        val articleMap = response.data
        JPLog.logDebug("SYNC_DEBUG_LOG", "syncArticlesFromFrontpage($strategy, $label) after bffService.getArticleMap($articleIds, $strategy).")

        // Null when the service returned no article map; the waiting caller is resumed with it
        val syncResult = articleMap?.let { newArticleMap ->
            when {
                // An empty cache takes the whole fetched map without any per-article comparison.
                repository.getArticleCache().isEmpty() -> repository.getArticleCache().putAll(newArticleMap)
                // Only replace cached articles with newer versions
                else -> newArticleMap.forEach { (key, value) ->
                    try {
                        // An article is replaced only when isNewerThan reports the fetched one
                        // newer; a throw here is logged and the loop continues with the next
                        // article.
                        if (value.isNewerThan(repository.getArticleCache()[key])) {
                            repository.getArticleCache()[key] = value
                        }
                    } catch (exception: Exception) {
                        JPLog.logThrowable(repository.crashlytics, repository.tag, exception)
                    }
                }
            }
        }

        JPLog.logDebug("SYNC_DEBUG_LOG", "syncArticlesFromFrontpage($strategy, $label) done.")
        continuation.resume(syncResult)
    }
}
