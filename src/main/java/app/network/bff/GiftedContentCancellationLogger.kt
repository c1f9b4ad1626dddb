/*
 * Cancellation handler that logs a non-null cause through JPLog with the service's crashlytics and
 * tag; a null cause is ignored.
 */
package app.network.bff

import dk.jp.common.JPLog

internal class GiftedContentCancellationLogger(
	private val service: BFFService
) : (Throwable?) -> Unit {
	override fun invoke(cause: Throwable?) {
		cause?.let { JPLog.logThrowable(service.crashlytics, service.tag, it) }
	}
}
