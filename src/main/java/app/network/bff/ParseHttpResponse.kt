/*
 * Performs the HTTP call through the service and turns the response into a FetchResult, then
 * resumes the waiting continuation with it. A non-OK sync status is passed through with its error.
 * On OK, the body is decoded with the JSON configuration from service.apiResponse, and the fetch
 * start time is stamped onto the decoded entities. Decode failures are logged and give an OK
 * result with a null page. Any other exception becomes GENERAL_ERROR.
 */
package app.network.bff

import app.sync.SyncStatus
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import serialization.ApiSuccess
import serialization.CacheFailure
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

internal class ParseHttpResponse(
    private val service: BFFService,
    private val url: HttpUrl,
    private val request: Request.Builder,
    private val method: BFFService.RequestMethod,
    private val continuation: CancellableContinuation<FetchResult<ServicePage>>
) {
    suspend operator fun invoke() {
        val response = service.callFromHttpUrl(url, request, method)

        // On a non-OK status, no decoding is attempted and the page is null.
        val result: FetchResult<ServicePage> = if (response.syncStatus != SyncStatus.OK) {
            FetchResult(response.syncStatus, null, response.error)
        } else {
            try {
                // The time is read before decoding, so whenSavedFromBFF marks when the fetch was
                // handled, not when parsing ended.
                val startTime = System.currentTimeMillis()

                val responseFormat = service.apiResponse
                // The body is read only after the status check, because the value is cast to
                // ResponseData here.
                val bodyString: String? = (response.value as BFFService.ResponseData?)?.responseBody

                val crashlyticsField = service.tag
                val crashlytics = service.crashlytics

                // ApiSuccess decodes with its own json. CacheFailure is accepted only when its
                // decodingInterface is an ApiSuccess. Any other format throws, which the outer
                // catch turns into GENERAL_ERROR.
                val cacheResponse: ServicePage? = when (responseFormat) {
                    is ApiSuccess -> {
                        val serializerResult = responseFormat.json
                        // A null or blank body skips decoding and gives an OK result with a null
                        // page.
                        if (bodyString != null && !bodyString.isBlank()) {
                            try {
                                serializerResult.decodeFromString<ServicePage>(bodyString)
                            } catch (e: Exception) {
                                if (url != null) {
                                    crashlytics?.setCustomKey("url", url.toString())
                                }
                                JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
                                null
                            }
                        } else null
                    }
                    is CacheFailure -> {
                        when (val serializerResult = responseFormat.decodingInterface) {
                            is ApiSuccess -> {
                                if (bodyString != null && !bodyString.isNullOrBlank()) {
                                    try {
                                        serializerResult.json.decodeFromString<ServicePage>(bodyString)
                                    } catch (e: Exception) {
                                        if (url != null) {
                                            crashlytics?.setCustomKey("url", url.toString())
                                        }
                                        JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
                                        null
                                    }
                                } else null
                            }
                            else -> throw IllegalArgumentException().fillInStackTrace()
                        }
                    }
                    else -> throw IllegalArgumentException().fillInStackTrace()
                }

                // Stamp the fetch time on the parsed object, or on each entry when it is a map
                (cacheResponse as Any?)?.let {
                    // A single entity gets the time directly. For a map, only values implementing
                    // WhenSavedFromBFFInterface are stamped, and other values are skipped.
                    if (it is WhenSavedFromBFFInterface) it.whenSavedFromBFF = startTime
                    else if (it is Map<*, *>) it.values.filterIsInstance<WhenSavedFromBFFInterface>().forEach { item ->
                        item.whenSavedFromBFF = startTime
                    }
                }

                // OK is reported even when cacheResponse is null, so callers must check the value
                // and not just the status.
                FetchResult(SyncStatus.OK, cacheResponse)
            } catch (e: Exception) {
                // Any exception here, including the unsupported-format one, is tagged with the
                // URL, logged and reported as GENERAL_ERROR.
                service.crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(service.crashlytics, service.tag, e)
                FetchResult(SyncStatus.GENERAL_ERROR, null, e)
            }
        }

        // Every path reaches this single resume, so the continuation is resumed once per invoke.
        continuation.resume(result)
    }
}
