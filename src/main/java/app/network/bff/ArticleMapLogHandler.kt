/*
 * Logs a non-null cancellation cause through JPLog with the service's crashlytics and tag.
 */
package app.network.bff

import dk.jp.common.JPLog

class ArticleMapLogHandler(private val service: BFFService) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null) {
            JPLog.logThrowable(service.crashlytics, service.tag, cause)
        }
    }
}
