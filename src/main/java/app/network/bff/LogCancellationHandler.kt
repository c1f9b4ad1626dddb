package app.network.bff

import dk.jp.common.JPLog

/**
 * Logs a non-null cancellation cause through the service's crash reporter and tag.
 */
internal class LogCancellationHandler(private val service: BFFService) : (Throwable?) -> (Unit) {
    override fun invoke(cause: Throwable?) {
        cause?.let {
            JPLog.logThrowable(service.crashlytics, service.tag, it)
        }
    }
}
