/*
 * Logs a non-null cancellation cause via JPLog, using the service's crashlytics and tag.
 */
package app.network.bff

import dk.jp.common.JPLog

class JobAdsCancelHandler(private val service: BFFService) {
    operator fun invoke(throwable: Throwable?) {
        throwable?.let { JPLog.logThrowable(service.crashlytics, service.tag, throwable) }
    }
}
