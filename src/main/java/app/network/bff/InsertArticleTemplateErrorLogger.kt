/*
 * Logs a non-null throwable via JPLog using the service's crashlytics and tag, and ignores null.
 */
package app.network.bff

import dk.jp.common.JPLog

internal class InsertArticleTemplateErrorLogger(private val service: BFFService) {
    operator fun invoke(e: Throwable?) {
        if (e != null) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
        }
    }
}
