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
    // The cache is read under its own lock and filled from cached templates only when it holds
    // nothing yet.
    val cacheEmpty = synchronized(getCachedServicePages(repository)) {
      getCachedServicePages(repository).isEmpty()
    }
    if (cacheEmpty) {
      val servicePages =
        try {
          callSyncTemplates(repository, Source.CACHE).d().awaitAll().toSet()
        } catch (e: Exception) {
          JPLog.logThrowable(repository.getCrashlytics(), repository.getTag(), e, "")
          null
        }
      // An empty result never replaces the cache, so a later call tries the fill again.
      if (!servicePages.isNullOrEmpty()) {
        synchronized(getCachedServicePages(repository)) {
          setCachedServicePages(repository, servicePages)
        }
      }
    }
    continuation.resume(
      synchronized(getCachedServicePages(repository)) {
        // Resumes with null when no page's resolved id matches.
        getCachedServicePages(repository).find { servicePage -> servicePage.resolveId() == servicePageId }
      },
    )
  }

}
