/*
 * Logs a non-null cancellation cause under the service tag; null causes are ignored.
 */
package app.network.bff

import dk.jp.common.JPLog

internal class GetMenuErrorHandler(private val service: BFFService) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        cause?.let { JPLog.logThrowable(service.crashlytics, service.tag, it) }
    }
}
