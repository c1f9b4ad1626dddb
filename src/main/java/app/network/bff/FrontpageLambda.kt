/*
 * Fetches a frontpage through the service, decodes the body into a map of Frontpage values and
 * resumes a waiting coroutine with the outcome. A non-OK sync status is passed on with its error.
 * An OK response is decoded with the Json format of the service's ApiResponse, stamped with the
 * parse time and wrapped as OK. Exceptions while decoding become a GENERAL_ERROR result instead of
 * escaping.
 */
package app.network.bff

import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import serialization.CacheFailure
import serialization.ApiResponse
import serialization.ApiSuccess
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.Request
import app.sync.SyncStatus
import kotlin.coroutines.resume

class FrontpageLambda(
    private val service: BFFService,
    private val httpUrl: HttpUrl,
    private val request: Request.Builder,
    private val httpMethod: BFFService.RequestMethod,
    private val continuation: CancellableContinuation<ApiResult<Any>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        var result: ApiResult<Any>
        val frontpage = service.callFromHttpUrl(httpUrl, request, httpMethod)
        if (frontpage.syncStatus != SyncStatus.OK) {
            result = ApiResult(
                frontpage.syncStatus,
                null,
                frontpage.error,
            )
        } else {
            //frontpage API call success
            try {
                // Read once, so every stamped value shares the same time.
                val timeParsed = System.currentTimeMillis()
                val decodeFromString = frontpage.value?.responseBody
                // Returns null for a null, blank or unparsable body, and that still ends as an OK
                // result with a null value.
                val mapFrontPageContentLists =
                    service.apiResponse.decodeFrontpage(decodeFromString, service.tag, service.crashlytics, httpUrl)
                // Stamp the decoded items with the time they were parsed.
                if (mapFrontPageContentLists is WhenSavedFromBFFInterface) {
                    mapFrontPageContentLists.whenSavedFromBFF = timeParsed
                } else if (mapFrontPageContentLists is Map<*, *>) {
                    // Values that do not implement the interface are left unstamped.
                    mapFrontPageContentLists.values.filterIsInstance<WhenSavedFromBFFInterface>()
                        .map { articleInFrontpage ->
                            articleInFrontpage.whenSavedFromBFF = timeParsed
                        }
                }
                result = ApiResult(SyncStatus.OK, mapFrontPageContentLists)
            } catch (e: Exception) {
                // The URL key lets the logged exception be matched to its request.
                service.crashlytics?.setCustomKey("url", httpUrl.toString())
                JPLog.logThrowable(service.crashlytics, service.tag, e)
                result = ApiResult(
                    SyncStatus.GENERAL_ERROR,
                    null,
                    e,
                )
            }
        }
        continuation.resume(result)
    }
}

/**
 * Throws IllegalArgumentException unless the response is an ApiSuccess or a CacheFailure wrapping
 * one. This check runs before the blank check, so an unsupported type throws even for an empty
 * body.
 */
private fun ApiResponse.decodeFrontpage(
    gson: String?,
    crashlyticsField: String,
    crashlytics: FirebaseCrashlytics?,
    httpUrl: HttpUrl?,
): Any? {
    val format = when (this) {
        is ApiSuccess -> this.json
        is CacheFailure -> {
            val inner = decodingInterface
            if (inner !is ApiSuccess) throw IllegalArgumentException().fillInStackTrace()
            inner.json
        }

        else -> throw IllegalArgumentException().fillInStackTrace()
    }
    if (gson.isNullOrBlank()) return null
    return try {
        // Parse errors are logged with the URL and returned as null rather than thrown.
        format.decodeFromString<Map<String, Frontpage>>(gson)
    } catch (e: Exception) {
        if (httpUrl != null) {
            crashlytics?.setCustomKey("url", httpUrl.toString())
        }
        JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
        null
    }
}
