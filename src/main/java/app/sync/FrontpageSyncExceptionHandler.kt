/*
 * Coroutine exception handler for one frontpage article sync. It logs an uncaught exception
 * through JPLog with the repository's crash reporter and tag, plus a message naming the load
 * strategy and the frontpage label.
 */
package app.sync

import dk.jp.common.JPLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class FrontpageSyncExceptionHandler(
    private val repository: BFFRepository,
    private val strategy: LoadStrategy,
    private val label: String,
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        JPLog.logThrowable(
            repository.crashlytics,
            repository.tag,
            exception,
            "syncArticlesFromFrontpage(${strategy.name}, $label) failed",
        )
    }
}
