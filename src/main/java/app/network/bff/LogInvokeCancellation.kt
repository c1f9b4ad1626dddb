/*
 * Logs the cause from getObjectOrNullAndInvoke's cancellation handler and skips null.
 */
package app.network.bff

import dk.jp.common.JPLog

internal fun BFFService.logInvokeCancellation(e: Throwable?) {
    if (e != null) {
        JPLog.logThrowable(crashlytics, tag, e)
    }
}
