/*
 * Turns the add-article request into a suspend call. The request runs on the IO dispatcher in the
 * given scope, and its ToggleResult resumes the caller.
 */
package app.network.bff

import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.RequestBody
import readinglist.ToggleResult

class AddArticleToReadingList(
    private val articleId: Int,
    private val service: BFFService,
    private val body: RequestBody,
) {
    suspend fun invoke(scope: CoroutineScope): ToggleResult {
        return suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                continuation.resume(AddArticleRequestCoroutine(articleId, service, body).invoke())
            }
            // If the waiting coroutine is cancelled, the cause is handed to the failure handler
            // for logging.
            continuation.invokeOnCancellation {
                AddArticleFailureHandler(service).invoke(it)
            }
        }
    }
}
