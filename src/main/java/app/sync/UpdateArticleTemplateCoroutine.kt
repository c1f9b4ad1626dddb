package app.sync

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Fetches the article template and publishes it; a failed fetch keeps the template already held.
 */
internal class UpdateArticleTemplateCoroutine(
    private val repository: BFFRepository,
    private val method: LoadStrategy,
    private val continuation: CancellableContinuation<Unit>,
) {
    suspend fun run() {
        repository.bffService.fetchArticleTemplate(method).data?.let { repository.articleTemplateState.value = it }
        continuation.resume(Unit)
    }
}
