/*
 * Passes a non-null Throwable to JPLog with the service's crashlytics and tag, and does nothing
 * for null.
 */
package app.network.bff

import dk.jp.common.JPLog

class DeleteEntriesErrorHandler(
    private val service: BFFService
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cause?.let { JPLog.logThrowable(service.crashlytics, service.tag, it) }
    }
}
