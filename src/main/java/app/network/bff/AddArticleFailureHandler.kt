/*
 * Logs a non-null throwable through JPLog using the service's crashlytics and tag; null input does
 * nothing.
 */
package app.network.bff

import dk.jp.common.JPLog

class AddArticleFailureHandler(
    private val service: BFFService,
) {
    operator fun invoke(e: Throwable?) {
        e?.let { throwable ->
            JPLog.logThrowable(
                service.crashlytics,
                service.tag,
                throwable
            )
        }
    }
}
