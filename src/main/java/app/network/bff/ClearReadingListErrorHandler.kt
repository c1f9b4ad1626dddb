package app.network.bff

import dk.jp.common.JPLog

/**
 * Logs the cause when clearing the reading list is cancelled.
 */
class ClearReadingListErrorHandler(private val service: BFFService) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cause?.let { JPLog.logThrowable(service.crashlytics, service.tag, it) }
    }
}
