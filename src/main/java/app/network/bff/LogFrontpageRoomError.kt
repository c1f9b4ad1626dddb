/*
 * Same shape as LogFrontpageMapError: logs a non-null throwable with the service's crashlytics and
 * tag, ignoring null.
 */
package app.network.bff

import dk.jp.common.JPLog

internal class LogFrontpageRoomError(
    private val service: BFFService,
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        if (throwable != null) {
            JPLog.logThrowable(service.crashlytics, service.tag, throwable)
        }
    }
}
