/*
 * Sends the gift statistics PUT request and reports the outcome as an AuthResult2 paired with the
 * decoded GiftStatistics or null. run resumes the continuation from GetGiftStatisticsSuspend with
 * fetch's result, so each instance serves one call. fetch checks connectivity and body, calls
 * BFFService and maps the status code. parse decodes the body with the Json held by
 * service.apiResponse and logs errors instead of throwing.
 */
package app.network.bff

import app.model.AuthResult2
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import java.net.HttpURLConnection
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.KSerializer
import serialization.ApiSuccess
import serialization.CacheFailure
import okhttp3.RequestBody
import okhttp3.HttpUrl
import okhttp3.Request

internal class GiftStatisticsFetch(
	private val body: RequestBody?,
	private val service: BFFService,
	private val continuation: CancellableContinuation<Pair<AuthResult2, GiftStatistics?>>
) {

	suspend fun run() = continuation.resumeWith(Result.success(fetch()))

	private suspend fun fetch(): Pair<AuthResult2, GiftStatistics?> {
		// This check runs first, so an offline caller gets MISSING_INTERNET_CONNECTION even when
		// the body is null.
		if (!NetworkConnectivityMonitor.isConnected()) return AuthResult2.MISSING_INTERNET_CONNECTION to null

		if (body == null) return AuthResult2.FAILED to null

		val url = HttpUrl.Builder().scheme("https").host("app-bff.aws.publisher.example").addPathSegments("gift").addQueryParameter("siteName", "2022091").build()

		val response =
			service.callFromHttpUrl(url, Request.Builder(), BFFService.RequestMethod(BFFService.HttpMethod.PUT, body))
		val responseData = response.value ?: return AuthResult2.FAILED to null

		// Only 200 can succeed; 401 gives UNAUTHORIZED and any other code, say 500, gives FAILED.
		return when (responseData.responseCode) {
			HttpURLConnection.HTTP_OK -> {
				val subscription = parse(url, responseData.responseBody)
				// A 200 with a blank or undecodable body still ends as FAILED.
				if (subscription != null) AuthResult2.SUCCESSFUL to subscription else AuthResult2.FAILED to null
			}

			HttpURLConnection.HTTP_UNAUTHORIZED -> AuthResult2.UNAUTHORIZED to null

			else -> AuthResult2.FAILED to null
		}
	}

	private fun parse(url: HttpUrl, responseBody: String?): GiftStatistics? {
		try {
			val cis = service.apiResponse
			val tag = service.tag
			val crashlytics = service.crashlytics
			// The Json comes from ApiSuccess, either directly or nested in CacheFailure; any other
			// shape throws, and the outer catch then returns null.
			val cacheTypeSerializer = when (cis) {
				is ApiSuccess -> cis.json
				is CacheFailure -> when (val nested = cis.decodingInterface) {
					is ApiSuccess -> nested.json
					else -> throw IllegalArgumentException().fillInStackTrace()
				}
				else -> throw IllegalArgumentException().fillInStackTrace()
			}

			if (responseBody != null && !responseBody.isBlank()) {
				try {
					val kSerializer = cacheTypeSerializer.serializersModule.serializer(typeOf<GiftStatistics>()) as KSerializer<GiftStatistics>
					return cacheTypeSerializer.decodeFromString(kSerializer, responseBody) as GiftStatistics?
				} catch (ex: Exception) {
					// The URL is stored as a custom key so the logged error points to its request.
					crashlytics?.setCustomKey("url", url.toString())
					JPLog.logThrowable(
						crashlytics, tag, ex, ""
					)
				}
			}
		} catch (ex: Exception) {
			service.crashlytics?.setCustomKey("url", url.toString())
			JPLog.logThrowable(service.crashlytics, service.tag, ex, "")
		}
		return null
	}
}
