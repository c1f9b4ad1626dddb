package app.network.bff

import dk.jp.common.JPLog

/**
 * Logs the cause when the waiting continuation is cancelled.
 */
internal class InvokeFetchErrorLogger(
    private val service: BFFService
) : (Throwable?) -> Unit {
    /**
     * Only a non-null cause is logged. A null cause does nothing.
     */
    override fun invoke(e: Throwable?) {
        e?.let {
            JPLog.logThrowable(
                service.crashlytics,
                service.tag,
                e
            )
        }
    }
}
