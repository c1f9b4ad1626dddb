/*
 * Cancellation callback that logs the cause when one is given and ignores a null cause.
 */
package app.sync

import dk.jp.common.JPLog

internal class SyncCancellationHandler(private val repository: BFFRepository) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        throwable?.let { JPLog.logThrowable(repository.crashlytics, repository.tag, it) }
    }
}
