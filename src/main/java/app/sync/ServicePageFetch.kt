/*
 * Finds a service page by id in the repository's cachedServicePages and resumes the continuation
 * with the match or null. When that cache is empty, it is first filled from a template sync
 * against the cache source. Each read and write of the shared field holds a lock on it.
 */
package app.sync

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import com.google.firebase.firestore.Source
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.awaitAll
import app.network.bff.resolveId

private class ServicePageFetch(
  private val repository: FirestoreRepository,
  private val servicePageId: String,
  private val continuation: CancellableContinuation<ServicePage?>,
) {
  internal suspend fun run() {
    val cacheEmpty = synchronized(repository.cachedServicePages) {
      repository.cachedServicePages.isEmpty()
    }
    if (cacheEmpty) {
      val servicePages =
        try {
          repository.syncTemplates(Source.CACHE).first.awaitAll().toSet()
        } catch (e: Exception) {
          JPLog.logThrowable(repository.crashlytics, repository.tag, e, "")
          null
        }
      // A failed or empty sync leaves the cache as it was, so the lookup below returns null.
      if (!servicePages.isNullOrEmpty()) {
        synchronized(repository.cachedServicePages) {
          repository.cachedServicePages = servicePages
        }
      }
    }
    continuation.resume(
      synchronized(repository.cachedServicePages) {
        repository.cachedServicePages.find { servicePage -> servicePage.resolveId() == servicePageId }
      },
    )
  }

}
