/*
 * Fetches a BFF response, decodes its body into a map of article keys to articles, stamps the
 * fetch time on the articles and resumes the given continuation with the outcome. The status from
 * callFromHttpUrl decides the path. A non-OK status is passed on with its error. An OK status
 * leads to decoding with the json of the service's apiResponse, taken either directly from
 * ApiSuccess or from an ApiSuccess wrapped inside CacheFailure. Empty bodies and parse failures
 * end as OK with a null map, while any other apiResponse shape ends as GENERAL_ERROR.
 */
package app.network.bff

import serialization.ApiSuccess
import serialization.CacheFailure
import app.sync.SyncStatus
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.entities.capi.article.Article
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.serializer
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

// Runs the request, decodes the response body into an article map and resumes the continuation with the result
internal suspend fun BFFService.fetchAndParseArticles(
        url: HttpUrl?,
        request: Request.Builder,
        method: BFFService.RequestMethod,
        continuation: CancellableContinuation<SyncResource<Map<String, Article>>>
) {
    val syncResource = callFromHttpUrl(url, request, method)
    val result: SyncResource<Map<String, Article>> =
            if (syncResource.syncStatus != SyncStatus.OK) {
                // A failed request keeps its status and error but carries no map, so callers see
                // the original failure rather than a parse error.
                SyncResource(syncResource.syncStatus, null, syncResource.error)
            } else {
                try {
                    // Taken before decoding, so the stamp marks when the body arrived rather than
                    // when parsing ended.
                    val timeNow = System.currentTimeMillis()
                    val apiResult = this.apiResponse
                    val responseBody: String? = syncResource.value?.responseBody
                    val crashlyticsField = tag
                    // Held in a local so the null check in the catch applies to the same value
                    // whose custom key is then set.
                    val crashlytics = crashlytics
                    var articleMap: Map<String, Article>?
                    if (apiResult is ApiSuccess) {
                        val cacheSerializer = apiResult.json
                        // A null or blank body gives a null map instead of an error, so the result
                        // is still OK but has no value.
                        if (responseBody == null || responseBody.isBlank()) {
                            articleMap = null
                        } else {
                            try {
                                articleMap =
                                    cacheSerializer.decodeFromString(
                                    cacheSerializer.serializersModule.serializer<Map<String, Article>>(),
                                    responseBody
                                )
                            } catch (e: Exception) {
                                // The url key is attached only when both the url and the logger
                                // exist; the failure is then logged and swallowed.
                                if (url != null && crashlytics != null) {
                                    crashlytics.setCustomKey("url", url.toString())
                                }
                                JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
                                // A body that does not parse gives OK with a null map, which
                                // invokeAfterFetch treats as the cue to try its fallback.
                                articleMap = null
                            }
                        }
                    } else if (apiResult is CacheFailure) {
                        // A CacheFailure is usable only when it wraps an ApiSuccess, whose json
                        // then decodes the body exactly as in the branch above.
                        val cause = apiResult.decodingInterface
                        if (cause is ApiSuccess) {
                            val cacheSerializer = cause.json
                            if (responseBody == null || responseBody.isBlank()) {
                                articleMap = null
                            } else {
                                try {
                                    articleMap =
                                        cacheSerializer.decodeFromString(
                                        cacheSerializer.serializersModule.serializer<Map<String, Article>>(),
                                        responseBody
                                    )
                                } catch (e: Exception) {
                                    if (url != null && crashlytics != null) {
                                        crashlytics.setCustomKey("url", url.toString())
                                    }
                                    JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
                                    articleMap = null
                                }
                            }
                        } else {
                            // Any other wrapped shape has no decoder, and this throw is caught
                            // below and becomes GENERAL_ERROR.
                            throw IllegalArgumentException().fillInStackTrace()
                        }
                    } else {
                        // An apiResponse that is neither ApiSuccess nor CacheFailure takes the
                        // same throw and ends with the same GENERAL_ERROR outcome.
                        throw IllegalArgumentException().fillInStackTrace()
                    }

                    // stamp the time the result was fetched from BFF
                    if (articleMap is WhenSavedFromBFFInterface) {
                        (articleMap as WhenSavedFromBFFInterface).whenSavedFromBFF = timeNow
                    } else if (articleMap is Map<*, *>) {
                        // Only values that implement the interface get the time, and other
                        // articles pass through untouched; an empty map stamps nothing.
                        for (a in articleMap.values.filterIsInstance<WhenSavedFromBFFInterface>()) {
                            a.whenSavedFromBFF = timeNow
                        }
                    }
                    // The status is OK even when articleMap is null.
                    SyncResource(SyncStatus.OK, articleMap)
                } catch (e: Exception) {
                    val crashlytics = crashlytics
                    if (crashlytics != null) {
                        // Calling toString on a null url yields the text "null", so the key is
                        // still set.
                        crashlytics.setCustomKey("url", url.toString())
                    }
                    JPLog.logThrowable(this.crashlytics, tag, e)
                    SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                }
            }

    // The caller suspended in getObjectOrNullFromHttpUrl receives this result as its return value.
    continuation.resume(result)
}
