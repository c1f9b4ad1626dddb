package app.network.bff

import dk.jp.common.JPLog

/**
 * Logs the cause when a call from [BFFService.callFromHttpUrl] is cancelled.
 */
class HttpUrlCallErrorHandler(private val service: BFFService) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cause?.let { JPLog.logThrowable(service.crashlytics, service.tag, it) }
    }
}
