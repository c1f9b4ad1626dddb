package app.network.bff

import app.sync.SyncStatus
import app.util.putQueryParameter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.resume

class BFFService : KoinComponent {
    val crashlytics: FirebaseCrashlytics by inject()
    private val deviceInformation: DeviceInformation by inject()

    suspend fun getFrontpageMap(
        frontpageIds: Set<String>,
    ): SyncResource<Map<String, Frontpage>> =
        coroutineScope {
            suspendCancellableCoroutine { result: CancellableContinuation<SyncResource<Map<String, Frontpage>>> ->
                launch(Dispatchers.IO) {
                    // An empty id set resumes with OK and an empty map without making a request,
                    // and the return keeps the continuation from being resumed a second time.
                    if (frontpageIds.isEmpty()) {
                        result.resume(
                            SyncResource(SyncStatus.OK, mapOf()),
                        )
                        return@launch
                    }
                    val urlBuilder = HttpUrl.Builder()
                        .scheme("https")
                        .host("app-bff.newspaper.example")
                        .addPathSegment("frontpageMap")
                    // stateIn suspends until the anon id flow emits, and only that first value is
                    // sent.
                    urlBuilder.putQueryParameter("anonId", deviceInformation.anonIdFlow().stateIn(this).value)
                    val url = urlBuilder
                        .addQueryParameter("siteName", "2022091")
                        .addFrontpageIds(frontpageIds)
                        .build()
                    val success: suspend (Map<String, Frontpage>) -> Unit = {
                        insertFrontpagesInRoom(it)
                    }
                    // Returning null keeps the fetched result, so an empty response keeps its own
                    // status rather than being replaced.
                    val error: suspend () -> SyncResource<Map<String, Frontpage>>? = { null }
                    val requestMethod = RequestMethod(HttpMethod.GET, null)
                    val data = getObjectOrNullFromHttpUrlAndInvoke(
                        requestBuilder = Request.Builder(),
                        requestMethod = requestMethod,
                        options = url,
                        success = success,
                        error = error,
                    )
                    result.resume(data)
                }
                // Only logs the cancellation cause when one is present; no result is produced
                // here.
                result.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(crashlytics, tag, throwable)
                    }
                }
            }
        }

    private suspend fun getObjectOrNullFromHttpUrlAndInvoke(
        requestBuilder: Request.Builder,
        requestMethod: RequestMethod,
        options: HttpUrl,
        success: suspend (Map<String, Frontpage>) -> Unit,
        error: suspend () -> SyncResource<Map<String, Frontpage>>?,
    ): SyncResource<Map<String, Frontpage>> =
        coroutineScope {
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    var data = getObjectOrNullFromHttpUrl(
                        requestBuilder,
                        requestMethod,
                        options,
                    )
                    val value = data.value
                    if (value != null) {
                        // A failure while storing frontpages is logged but does not change the
                        // result; the caller still gets the fetched data.
                        try {
                            success(value)
                        } catch (e: Exception) {
                            // The URL is attached before logging so the report shows which request
                            // failed.
                            crashlytics?.setCustomKey("url", options.toString())
                            JPLog.logThrowable(crashlytics, tag, e)
                        }
                    } else {
                        // Without data the error callback may supply a replacement result
                        data = try {
                            error() ?: data
                        } catch (e: Exception) {
                            crashlytics?.setCustomKey("url", options.toString())
                            JPLog.logThrowable(crashlytics, tag, e)
                            // A throwing error callback turns the result into GENERAL_ERROR
                            // carrying the exception.
                            SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                        }
                    }
                    continuation.resume(data)
                }
                continuation.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(crashlytics, tag, throwable)
                    }
                }
            }
        }

    private suspend fun getObjectOrNullFromHttpUrl(
        requestBuilder: Request.Builder,
        requestMethod: RequestMethod,
        options: HttpUrl,
    ): SyncResource<Map<String, Frontpage>> =
        coroutineScope {
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    // The continuation is passed on, and this block never resumes it itself.
                    fetchObjectOrNull(options, requestBuilder, requestMethod, continuation)
                }
                continuation.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(crashlytics, tag, throwable)
                    }
                }
            }
        }

    suspend fun insertFrontpagesInRoom(frontpages: Map<String, Frontpage>): List<Frontpage> {
        // The repository is resolved on every call rather than held by the service.
        val frontpagesRepository by inject<FrontpageRepository>()
        return frontpagesRepository.updateFrontpages(frontpages.values)
    }
}
