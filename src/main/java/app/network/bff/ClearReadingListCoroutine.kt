/*
 * Sends one DELETE for the reading list through BFFService.callFromHttpUrl and resumes the waiting
 * caller with a ToggleResult mapped from the status code.
 */
package app.network.bff

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import readinglist.ToggleResult

/**
 * Deletes the whole reading list of the user the access body names: 204 is CLEARED, 401
 * UNAUTHORIZED, anything else FAILED.
 */
class ClearReadingListCoroutine(
    private val service: BFFService,
    private val body: RequestBody,
    private val continuation: CancellableContinuation<ToggleResult>,
) {
    suspend fun invoke() {
        // Built again on each invoke, and nothing in it depends on the constructor arguments, so
        // only the body differs between calls.
        val url = HttpUrl.Builder().scheme("https").host("app-bff.newspaper.example")
            .addPathSegments("readingList")
            .addQueryParameter("siteName", "2022091")
            .build()
        // A null value makes responseCode null below, which falls through to else and gives
        // FAILED.
        val response = service.callFromHttpUrl(url, Request.Builder(), BFFService.RequestMethod(BFFService.HttpMethod.DELETE, body)).value
        continuation.resume(
            when (response?.responseCode) {
                204 -> ToggleResult.CLEARED
                401 -> ToggleResult.UNAUTHORIZED
                else -> ToggleResult.FAILED
            }
        )
    }
}
