/*
 * Fetches a menu over HTTP through the service, decodes the body with the service's JSON instance,
 * and stamps a timestamp on decoded entities that carry one. An inner coroutine builds a
 * SyncResource. A non-OK response status is copied through, and setup or stamping failures become
 * GENERAL_ERROR. An outer coroutine then passes a decoded menu to the handler, or asks the
 * fallback for a replacement when no menu was obtained. Logged errors get the URL attached as a
 * custom key.
 */
package app.network.bff

import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.decodeFromString
import kotlin.coroutines.resume
import okhttp3.HttpUrl
import okhttp3.Request
import serialization.ApiSuccess
import serialization.CacheFailure
import app.sync.SyncStatus

/**
 * Loads a menu from the given URL and parses it. A parsed menu is passed to the handler,
 * otherwise the fallback supplies the result.
 */
class ObjectLoadAndInvokeLoader(
    private val service: BFFService,
    private val url: HttpUrl?,
    private val requestBuilder: Request.Builder,
    private val method: BFFService.RequestMethod,
    private val handler: suspend (Menu) -> Unit,
    private val fallback: suspend () -> SyncResource<Menu>?
) {
    /**
     * Suspends until the launched IO job resumes the continuation; coroutineScope also waits for
     * the launched children to finish before load returns.
     */
    suspend fun load(): SyncResource<Menu> = coroutineScope {
        suspendCancellableCoroutine { continuation ->
            launch(Dispatchers.IO) {
                // The inner scope yields only the fetch-and-decode result; handler and fallback
                // run afterwards in the outer job.
                var syncResource = coroutineScope<SyncResource<Menu>> {
                    suspendCancellableCoroutine { objectContinuation ->
                        launch(Dispatchers.IO) {
                            // The syncStatus of this response decides whether the body is decoded
                            // at all.
                            val response = service.callFromHttpUrl(
                                url,
                                requestBuilder,
                                method
                            )

                            // A non-OK status keeps that status and error with no value, so a
                            // failed fetch skips decoding and goes to the fallback below.
                            var syncResource: SyncResource<Menu> =
                                if (response.syncStatus != SyncStatus.OK) {
                                    SyncResource(
                                        response.syncStatus,
                                        null,
                                        response.error
                                    )
                                } else {
                                    try {
                                        // Taken after the response arrived and before decoding; it
                                        // is stamped onto decoded entities below.
                                        val whenSentFromBFF = System.currentTimeMillis()

                                        // Takes the JSON instance directly from ApiSuccess, or
                                        // from CacheFailure's decodingInterface when that is an
                                        // ApiSuccess; any other case throws and is caught below as
                                        // GENERAL_ERROR.
                                        val cacheSerializer = when (val tag = service.apiResponse) {
                                            is ApiSuccess -> tag.json
                                            is CacheFailure -> {
                                                val source = tag.decodingInterface as? ApiSuccess
                                                    ?: throw IllegalArgumentException().fillInStackTrace()
                                                source.json
                                            }
                                            else -> throw IllegalArgumentException().fillInStackTrace()
                                        }

                                        val rd: BFFService.ResponseData? = response.value

                                        val text = rd?.responseBody

                                        val logTag = service.tag

                                        var crashlytics = service.crashlytics
                                        // A null or blank body gives a null obj without error,
                                        // which yields OK with no value and so sends control to
                                        // the fallback.
                                        val obj: Any? = if (!text.isNullOrBlank()) {
                                            try {
                                                cacheSerializer.decodeFromString<Menu>(text)
                                            } catch (ex: Exception) {
                                                // A decode failure is logged with the URL and
                                                // becomes null rather than an error status.
                                                url?.let { crashlytics?.setCustomKey("url", url.toString()) }
                                                JPLog.logThrowable(crashlytics,
                                                    logTag,
                                                    ex,
                                                    ""
                                                )
                                                null
                                            }
                                        } else null

                                        // Stamps the time either on the object itself or on each
                                        // value of a map that supports it.
                                        if (obj is WhenSavedFromBFFInterface) {
                                            val entityFromBFF: WhenSavedFromBFFInterface = obj
                                            entityFromBFF.whenSavedFromBFF =
                                                whenSentFromBFF
                                        } else if (obj is Map<*, *>) {
                                            obj.values.filterIsInstance<WhenSavedFromBFFInterface>().map {
                                                it.whenSavedFromBFF = whenSentFromBFF
                                            }
                                        }

                                         // The cast holds because obj is either a decoded Menu or
                                         // null.
                                         SyncResource(SyncStatus.OK, obj as Menu?)
                                    } catch (ex: Exception) {
                                        // Failures such as an unusable apiResponse become
                                        // GENERAL_ERROR carrying the exception.
                                        service.crashlytics?.setCustomKey("url", url.toString())
                                        JPLog.logThrowable(service.crashlytics, service.tag, ex)
                                        SyncResource(SyncStatus.GENERAL_ERROR, null, ex)
                                    }
                                }

                            // Resuming here completes the inner suspension and hands the result to
                            // the outer job.
                            objectContinuation.resume(syncResource)
                        }

                        // On cancellation the cause, when present, is only logged; no work is
                        // undone.
                        objectContinuation.invokeOnCancellation {
                            it?.let {
                                JPLog.logThrowable(service.crashlytics, service.tag, it)
                            }
                        }
                    }
                }

                // A null value covers error statuses, empty bodies and decode failures alike.
                val menu = syncResource.value

                if (menu == null) {
                    try {
                        // The fallback replaces the result only when it returns non-null;
                        // EmptyMenuResult, for example, leaves a non-OK status and its error as
                        // they were.
                        val obttt = fallback()
                        if (obttt != null) {
                            syncResource = obttt as SyncResource<Menu>
                        }
                    } catch (ex: Exception) {
                        service.crashlytics?.setCustomKey("url", url.toString())
                        JPLog.logThrowable(
                            service.crashlytics,
                            service.tag,
                            ex
                        )
                        // A throwing fallback overrides the earlier result with GENERAL_ERROR.
                        syncResource = SyncResource(SyncStatus.GENERAL_ERROR, null, ex)
                    }
                } else {
                    try {
                        // The handler runs only for a decoded menu; its failures are logged, but
                        // the result stays OK with the menu.
                        handler(menu)
                    } catch (ex: Exception) {
                        service.crashlytics?.setCustomKey("url", url.toString())
                        JPLog.logThrowable(service.crashlytics, service.tag, ex)
                    }
                }

                // Resumes the outer suspension with the final result, which load returns.
                continuation.resume(syncResource)
            }

            // Registered after the launch; logs the cancellation cause when there is one.
            continuation.invokeOnCancellation {
                it?.let {
                    JPLog.logThrowable(service.crashlytics, service.tag, it)
                }
            }
        }
    }
}
