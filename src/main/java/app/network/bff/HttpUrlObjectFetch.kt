/*
 * Performs one HTTP call through the service and decodes a successful raw body into an
 * ArticleTemplate, then resumes the waiting continuation with the outcome. The Json decoder comes
 * from the service's current apiResponse. Decoded objects get a whenSavedFromBFF timestamp. Non-OK
 * statuses pass through with their exception but no value, and unexpected exceptions become
 * GENERAL_ERROR.
 */
package app.network.bff

import app.sync.SyncStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.common.JPLog
import serialization.ApiSuccess
import serialization.CacheFailure
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

// HTTP-URL에서 실제 fetch + 파싱 + whenSavedFromBFF 설정까지 수행하는 헬퍼 + 크래시리틱스 적재.
class HttpUrlObjectFetch(
    private val service: BFFService,
    private val url: HttpUrl?,
    private val request: Request.Builder,
    private val parser: BFFService.RequestMethod,
    private val continuation: CancellableContinuation<FetchResult<ArticleTemplate>>,
) {
    suspend fun run() {
        // This is the raw outcome of the call, and only an OK status goes on to decoding.
        val fetchResult = service.callFromHttpUrl(url, request, parser)
        val objectResult: FetchResult<ArticleTemplate> = if (fetchResult.syncStatus == SyncStatus.OK) {
            try {
                // The time is taken before decoding, so the stamp marks when the response came
                // back rather than when parsing ended.
                val apiFetchTime = System.currentTimeMillis()

                val api = service.apiResponse

                val responseStr = fetchResult.value?.responseBody

                val tag: String = service.tag
                val crashlytics: FirebaseCrashlytics? = service.crashlytics

                // 캐시 래퍼인 경우 내부 값이 ApiSuccess 여야 한다.
                val json = when (api) {
                    is ApiSuccess -> {
                        api.json
                    }

                    is CacheFailure -> {
                        (api.decodingInterface as? ApiSuccess ?: throw IllegalArgumentException().fillInStackTrace()).json
                    }

                    else -> {
                        // Any other response state has no usable Json, and the outer catch turns
                        // this into GENERAL_ERROR.
                        throw IllegalArgumentException().fillInStackTrace()
                    }
                }

                // A null or blank body gives no object but still yields OK with a null value,
                // which HttpUrlInvokeBody then hands to onFailure.
                val result: ArticleTemplate? = if (responseStr.isNullOrBlank().not()) {
                    try {
                        json.decodeFromString<ArticleTemplate>(responseStr!!)
                    } catch (jsonSyntaxException: Exception) {
                        if (url != null) {
                            crashlytics?.setCustomKey("url", url.toString())
                        }
                        // A malformed body is logged and becomes a null result instead of an error
                        // status.
                        JPLog.logThrowable(crashlytics, tag, jsonSyntaxException, "")
                        null
                    }
                } else {
                    null
                }

                // Stamps the fetch time on the decoded object, or on each map value that
                // implements the interface; other results stay unstamped.
                when (val savedObject: Any? = result) {
                    is WhenSavedFromBFFInterface -> {
                        savedObject.whenSavedFromBFF = apiFetchTime
                    }

                    is Map<*, *> -> {
                        for (item in savedObject.values.filterIsInstance<WhenSavedFromBFFInterface>()) {
                            item.whenSavedFromBFF = apiFetchTime
                        }
                    }
                }

                FetchResult(SyncStatus.OK, result)
            } catch (throwable: Exception) {
                service.crashlytics?.setCustomKey("url", url.toString())

                JPLog.logThrowable(
                    service.crashlytics,
                    service.tag,
                    throwable,
                )
                // Failures in choosing the decoder or in stamping end here, with the exception
                // attached.
                FetchResult(SyncStatus.GENERAL_ERROR, null, throwable)
            }
        } else {
            // Non-OK outcomes keep their status and exception but drop the raw value.
            FetchResult(
                fetchResult.syncStatus,
                null,
                fetchResult.exception,
            )
        }

        // Both branches produce objectResult, so the caller is resumed whether decoding worked or
        // not.
        continuation.resume(objectResult)
    }
}
