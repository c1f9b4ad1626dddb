/*
 * Turns article insertion into a suspend call: the loader runs on the IO dispatcher and resumes
 * the suspended continuation.
 */
package app.network.bff

import dk.jp.android.entities.capi.article.Article
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class InsertArticlesRoomCoroutine(
    private val articles: Map<String, Article>,
    private val service: BFFService
) {

    suspend fun run() {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    InsertArticlesLoader(articles, continuation, service).run()
                }
                // Logs the cancellation cause, if any, through the insert-articles error logger.
                continuation.invokeOnCancellation { cause ->
                    cause?.let {
                        InsertArticlesErrorLogger(service).invoke(it)
                    }
                }
            }
        }
    }
}
