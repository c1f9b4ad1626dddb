package app.network.bff

import app.sync.SyncStatus
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import hi.ApiSuccess
import hi.CacheFailure
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.decodeFromString
import wm.u_2
import wm.z_2

class BFFService {

    private suspend fun getArticleTemplateFromRoom(
        jpRoomDatabase: JPRoomDatabase
    ): SyncResource<ArticleTemplate?> {
        // coroutineScope waits for the launched IO child, so this returns only after the Room read
        // has finished.
        return coroutineScope {
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    GetArticleTemplateFromRoom(
                        jpRoomDatabase = jpRoomDatabase,
                        bffService = this@BFFService,
                        continuation = continuation)
                }
                continuation.invokeOnCancellation(RoomFetchCancelHandler(bffService = this@BFFService))
            }
        }
    }

    private suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrlAndInvoke(
        currentEntityUrl: u_2?,
        request: z_2.a_2,
        cache: RequestMethod,
        noinline block: suspend (T) -> Unit,
        noinline fallback: suspend () -> SyncResource<T>?
    ): SyncResource<T> =
        coroutineScope {
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    continuation.resume(
                        httpUrlAndInvokeCoroutine(
                            url = currentEntityUrl,
                            request = request,
                            cache = cache,
                            block = block,
                            fallback = fallback
                        )
                    )
                }
                // The handler only logs when a cancellation cause is given. It does not stop the
                // launched child.
                continuation.invokeOnCancellation { throwable ->
                    throwable?.let {
                        JPLog.logThrowable(crashlytics, crashlyticsField, it)
                    }
                }
            }
        }

    /**
     * Runs [block] on a decoded object; without one, the result of [fallback] is used when it is not null.
     */
    private suspend inline fun <reified T : Any> httpUrlAndInvokeCoroutine(
        url: u_2?,
        request: z_2.a_2,
        cache: RequestMethod,
        block: suspend (T) -> Unit,
        fallback: suspend () -> SyncResource<T>?
    ): SyncResource<T> {
        val result: SyncResource<T> = getObjectOrNullFromHttpUrl(url, request, cache)
        val content: T? = result.value
        // A failure inside block is only logged, and the fetched result is still returned as it
        // was.
        if (content != null) {
            try {
                block.invoke(content)
            } catch (e: Exception) {
                // With a null url, toString() records the text "null".
                crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(crashlytics, crashlyticsField, e)
            }
            return result
        } else {
            //content == null
            try {
                // If the fallback returns null, the original result with its null value and status
                // is returned below.
                fallback.invoke()?.let {
                    return it
                }
            } catch (e: Exception) {
                crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(crashlytics, crashlyticsField, e)
                // Only a throwing fallback is reported as GENERAL_ERROR. A throwing block is not.
                return SyncResource(SyncStatus.GENERAL_ERROR, null, e)
            }
        }
        return result
    }

    /**
     * Fetches [url] on the IO dispatcher and decodes the response body into [T], stamping it with the time it was saved.
     */
    private suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrl(
        url: u_2?,
        request: z_2.a_2,
        cache: RequestMethod
    ): SyncResource<T> {
        return coroutineScope {
            suspendCancellableCoroutine<SyncResource<T>> { continuation ->
                launch(Dispatchers.IO) {
                    // The blocking call and the decoding both run on Dispatchers.IO, not on the
                    // caller's dispatcher.
                    val result = invokeCallFromHttpUrl(url, request, cache)
                    continuation.resume(
                        if (result.syncStatus != SyncStatus.OK) {
                            SyncResource(result.syncStatus, null, result.error)
                        } else {
                            try {
                                val whenSaved: Long = System.currentTimeMillis()
                                // The decoder must come from an ApiSuccess, either directly or
                                // wrapped in a CacheFailure. Anything else throws here, and the
                                // outer catch turns that into GENERAL_ERROR.
                                val json = when (val format = tag) {
                                    is ApiSuccess -> {
                                        format.json
                                    }
                                    is CacheFailure -> {
                                        (format.inner as? ApiSuccess)?.json ?: throw IllegalArgumentException().fillInStackTrace()
                                    }
                                    else -> {
                                        throw IllegalArgumentException().fillInStackTrace()
                                    }
                                }
                                // A blank body or a body that fails to decode yields null with
                                // status OK, not an error, so the caller falls through to its
                                // fallback.
                                val cacheable: T? = (result.value as ResponseData?)?.responseBodyText
                                    ?.takeUnless {
                                        it.isBlank()
                                    }?.let {
                                        try {
                                            json.decodeFromString<T>(it)
                                        } catch (e: Exception) {
                                            // With a null url no custom key is set before logging.
                                            url?.let {
                                                crashlytics?.setCustomKey("url", it.toString())
                                            }
                                            JPLog.logThrowable(crashlytics, crashlyticsField, e, "")
                                            null
                                        }
                                    }
                                // whenSaved is read once before decoding, so every stamped object,
                                // including all Map values, gets the same time. Only values
                                // implementing WhenSavedFromBFFInterface are stamped, and other
                                // types pass through unchanged.
                                when (cacheable) {
                                    is WhenSavedFromBFFInterface -> {
                                        cacheable.whenSavedFromBFF = whenSaved
                                    }
                                    is Map<*, *> -> {
                                        cacheable.values.filterIsInstance<WhenSavedFromBFFInterface>().map {
                                            it.whenSavedFromBFF = whenSaved
                                        }
                                    }
                                }
                                SyncResource(SyncStatus.OK, cacheable)
                            } catch (e: Exception) {
                                crashlytics?.setCustomKey("url", url.toString())
                                JPLog.logThrowable(crashlytics, crashlyticsField, e)
                                SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                            }
                        })
                }
                continuation.invokeOnCancellation { throwable ->
                    throwable?.let {
                        JPLog.logThrowable(crashlytics, crashlyticsField, it)
                    }
                }
            }
        }
    }
}
