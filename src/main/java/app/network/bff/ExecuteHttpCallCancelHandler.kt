/*
 * Handles cancellation of a suspended HTTP call: it cancels the OkHttp Call first, then logs the
 * cause if one is given.
 */
package app.network.bff

import dk.jp.common.JPLog
import okhttp3.Call

class ExecuteHttpCallCancelHandler(
    private val call: Call,
    private val service: BFFService,
) {
    operator fun invoke(e1: Throwable?) {
        call.cancel()
        e1?.let { throwable ->
            JPLog.logThrowable(
                service.crashlytics,
                service.tag,
                throwable
            )
        }
    }
}
