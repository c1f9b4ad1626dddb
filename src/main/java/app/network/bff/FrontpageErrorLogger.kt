/*
 * Forwards any non-null throwable to Crashlytics under the service tag and ignores null.
 */
package app.network.bff

import dk.jp.common.JPLog

class FrontpageErrorLogger(private val service: BFFService) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        if (throwable != null) {
            JPLog.logThrowable(service.crashlytics, service.tag, throwable)
        }
    }
}
