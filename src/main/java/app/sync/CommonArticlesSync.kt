/*
 * Loads all articles of a fixed Firestore collection from the given source and awaits their
 * conversion. It then puts each one into the repository's article cache under its resolved id and
 * resumes the continuation with the sync status.
 */
package app.sync

import com.google.firebase.firestore.Source
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.awaitAll
import app.network.bff.resolveId

private class CommonArticlesSync(
  private val repository: FirestoreRepository,
  private val source: Source,
  private val continuation: CancellableContinuation<SyncStatus>,
) {
  internal suspend fun run() {
    val result = repository.getAllArticlesFromCollection("""2022091_articles_common""", source)
    val articles = result.component1().awaitAll().toSet()
    articles.map { article -> repository.getArticleCache().put(article.resolveId(), article) }
    continuation.resume(result.component2())
  }
}
