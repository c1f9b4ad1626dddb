/*
 * Turns the gift statistics fetch into a suspend call: invoke suspends, launches
 * GiftStatisticsFetch on Dispatchers.IO in the given scope, and resumes when that fetch hands back
 * its status and result.
 */
package app.network.bff

import app.model.AuthResult2
import dk.jp.android.entities.bff.gift.GiftStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.RequestBody

/**
 * Fetch gift statistics by calling a BFF endpoint.
 *
 * @property service BFF service instance.
 *
 */
class GetGiftStatisticsSuspend(private val body: RequestBody?, private val service: BFFService) {
	suspend operator fun invoke(scope: CoroutineScope): Pair<AuthResult2, GiftStatistics?> {
		return suspendCancellableCoroutine { continuation ->

			scope.launch(Dispatchers.IO) {
				GiftStatisticsFetch(
					body,
					service,
					continuation
				).run()
			}
			// This handler only logs the cancellation cause; nothing here cancels the launched
			// fetch job.
			continuation.invokeOnCancellation(GiftStatisticsCancellationLogger(service))
		}
	}
}
