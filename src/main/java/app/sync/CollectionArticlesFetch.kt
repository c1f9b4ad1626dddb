/*
 * Reads every document of one Firestore collection from the given source and resumes a waiting
 * continuation with one Deferred Article per document plus a sync status. Each document is handed,
 * via a parallel stream, to an async job in the supplied scope, so callers must await the list.
 */
package app.sync

import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import dk.jp.android.entities.capi.article.Article
import java.util.stream.Collectors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.tasks.await

private class CollectionArticlesFetch(
  private val repository: FirestoreRepository,
  private val collection: String,
  private val scope: CoroutineScope,
  private val source: Source,
  private val continuation: CancellableContinuation<Pair<List<Deferred<Article>>, SyncStatus>>,
) {
  private val documentMapper: (QueryDocumentSnapshot) -> Deferred<Article> = { document ->
    scope.async { document.toObject(Article::class.java) }
  }

  internal suspend fun run() {
    val data: QuerySnapshot = repository.firestore.collection(collection).get(source).await()
    val size = data.size()
    if (size > 0) {
      // For example, 3 documents served from the local cache give three Deferreds and
      // SyncStatus.CACHE.
      continuation.resume(
        Pair(
          data.toList().parallelStream()
            .map(KotlinFunctionAdapter(documentMapper))
            .collect(Collectors.toList()),
          if (data.metadata.isFromCache) SyncStatus.CACHE else SyncStatus.OK,
        ),
      )
    } else {
      // An empty collection counts as failure: the continuation resumes with an exception
      // reporting size 0.
      continuation.resumeWithException(
        Exception("""getAllArticlesFromCollection(), resultsize: $size""").fillInStackTrace(),
      )
    }
  }
}
