/*
 * Cancellation handler that logs a non-null cause through service.crashlytics under the service's
 * tag, ignoring null.
 */
package app.network.bff

import dk.jp.common.JPLog

internal class LogFrontpageMapError(private val service: BFFService) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        if (throwable != null) {
            JPLog.logThrowable(service.crashlytics, service.tag, throwable)
        }
    }
}
