/*
 * Placed in a coroutine context, it logs each uncaught exception with the repository's crashlytics
 * instance and tag, and does nothing further.
 */
package app.sync

import dk.jp.common.JPLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

internal class CacheFlushExceptionHandler(private val repository: FirestoreRepository) :
  AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    JPLog.logThrowable(repository.crashlytics, repository.tag, exception)
  }
}
