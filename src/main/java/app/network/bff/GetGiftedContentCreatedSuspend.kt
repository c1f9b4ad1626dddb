/*
 * Turns the gifted content creation request into a suspend call: invoke suspends, launches
 * GiftedContentCreatedFetch for articleId on Dispatchers.IO in the given scope, and resumes with
 * its status and result.
 */
package app.network.bff

import app.model.AuthResult2
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.RequestBody

/**
 * Create gifted content for an article by calling a BFF endpoint.
 *
 * @property service BFF service instance.
 *
 */
class GetGiftedContentCreatedSuspend(private val body: RequestBody?, private val articleId: Int, private val service: BFFService) {
	suspend operator fun invoke(scope: CoroutineScope): Pair<AuthResult2, GiftedContentCreated?> {
		return suspendCancellableCoroutine { continuation ->

			scope.launch(Dispatchers.IO) {
				GiftedContentCreatedFetch(
					body,
					articleId,
					service,
					continuation
				).run()
			}
			// This handler only logs the cancellation cause; nothing here cancels the launched
			// fetch job.
			continuation.invokeOnCancellation(GiftedContentCancellationLogger(service))
		}
	}
}
