/*
 * Coroutine exception handler for one service-page lookup. It logs the failure with the requested
 * id in the message, then resumes the waiting continuation with null, so the caller gets a missing
 * page instead of an exception.
 */
package app.sync

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

private class ServicePageExceptionHandler(
  private val repository: FirestoreRepository,
  private val servicePageId: String,
  private val continuation: CancellableContinuation<ServicePage?>
): AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    JPLog.logThrowable(repository.crashlytics, repository.tag, exception, """getServicePage($servicePageId) failed: """)
    continuation.resume(null)
  }
}
