/*
 * Logs any uncaught coroutine exception through JPLog, using the crash reporter and tag from the
 * given repository, when installed as the context's exception handler element.
 */
package app.sync

import dk.jp.common.JPLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class CacheExceptionLogger(
    private val appRepository: BFFRepository,
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        JPLog.logThrowable(appRepository.crashlytics, appRepository.tag, exception)
    }
}
