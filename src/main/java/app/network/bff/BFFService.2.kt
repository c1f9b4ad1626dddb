package app.network.bff

import app.sync.LoadStrategy
import app.sync.SyncStatus
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import hi.DataSerializer
import hi.deserialize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import readinglist.ToggleResult
import kotlin.coroutines.resume

class BFFService(
    private val database: JPRoomDatabase,
    private val dataSerializer: DataSerializer
) {

    val crashlytics = dk.jp.android.editorial.utilities.getCrashlytics()
    private val tag = BFFService::class.java.simpleName

    /**
     * Fallback strategies call this method again with a single-source strategy. Each attempt logs
     * on its own and runs in its own coroutine.
     */
    suspend fun getArticleTemplate(strategy: LoadStrategy): FetchResult<ArticleTemplate?> = coroutineScope {
        suspendCancellableCoroutine { cont ->
            val invokeOnCancel: ((cause: Throwable?) -> Unit) = {
                if (it != null) JPLog.logThrowable(
                    crashlytics,
                    tag,
                    it
                )
            }
            launch(Dispatchers.IO) {
                JPLog.logDebug("SYNC_DEBUG_LOG", "getArticleTemplate($strategy) initialising.")
                val result = when (strategy) {
                    LoadStrategy.OFFLINE -> getArticleTemplateFromRoom(database)
                    // Falls back to the network only when the cache yields no value. A cached
                    // value is returned without any network call.
                    LoadStrategy.OFFLINE_WITH_FALLBACK -> getArticleTemplate(LoadStrategy.OFFLINE).let {
                        if (it.value != null) it else getArticleTemplate(LoadStrategy.ONLINE)
                    }
                    // Network first. A null value from an error status, an empty body or a failed
                    // parse triggers the cache read. AUTOMATIC behaves exactly like
                    // ONLINE_WITH_FALLBACK here.
                    LoadStrategy.ONLINE_WITH_FALLBACK,
                    LoadStrategy.AUTOMATIC -> getArticleTemplate(LoadStrategy.ONLINE).let {
                        if (it.value != null) it else getArticleTemplate(LoadStrategy.OFFLINE)
                    }
                    LoadStrategy.ONLINE,
                    LoadStrategy.INITIAL -> {
                        val url = HttpUrl.Builder().scheme("https").host("app-bff.newsroom.example")
                            .addPathSegments("capi/articleTemplate")
                            .addQueryParameter("siteName", "2022091")
                            .build()

                        // An empty body becomes NETWORK_ERROR with a null value, which the
                        // online-first fallback branches treat as a miss.
                        call(
                            url,
                            requestBuilder = Request.Builder(),
                            requestMethod = RequestMethod(HttpMethod.GET, null),
                            onSuccessTransformer = { body ->
                                val articleTemplate = dataSerializer.deserialize<ArticleTemplate>(
                                    body.responseText,
                                    tag,
                                    crashlytics
                                )
                                FetchResult<ArticleTemplate?>(
                                    SyncStatus.NETWORK,
                                    articleTemplate
                                )
                            },
                            onEmptyBodyTransformer = {
                                FetchResult<ArticleTemplate?>(
                                    syncStatus = SyncStatus.NETWORK_ERROR,
                                    value = null
                                )
                            }
                        )
                    }
                }
                JPLog.logDebug(
                    "SYNC_DEBUG_LOG",
                    "getArticleTemplate($strategy) syncResult: ${result.syncStatus}, result isNull: ${result.value == null}."
                )

                cont.resume(result)
            }
            // This handler only logs a non-null cause and does not stop the launched child. The
            // child is a child of coroutineScope, so it is cancelled along with that scope.
            cont.invokeOnCancellation(invokeOnCancel)
        }
    }

    suspend fun getArticleTemplateFromRoom(database: JPRoomDatabase): FetchResult<ArticleTemplate?> =
        coroutineScope {
            suspendCancellableCoroutine { cont ->
                val invokeOnCancel: ((cause: Throwable?) -> Unit) = {
                    if (it != null) JPLog.logThrowable(
                        crashlytics,
                        tag,
                        it
                    )
                }

                // Runs on Dispatchers.Default, not IO, unlike the network calls.
                launch(Dispatchers.Default) {
                    val result = try {
                        // A missing row gives a CACHE result with a null value, which still counts
                        // as a miss for OFFLINE_WITH_FALLBACK.
                        val articleTemplate = database.categoryDao().get()?.let { entity ->
                            // Blank or unparsable JSON yields null
                            dataSerializer.deserialize<ArticleTemplate>(
                                entity.articleTemplateJson,
                                tag,
                                crashlytics
                            )
                        }

                        FetchResult<ArticleTemplate?>(
                            SyncStatus.CACHE,
                            articleTemplate
                        )
                    } catch (throwable: Exception) {
                        // Any exception becomes GENERAL_ERROR with a null value, so
                        // OFFLINE_WITH_FALLBACK still tries the network.
                        JPLog.logThrowable(crashlytics, tag, throwable)
                        FetchResult<ArticleTemplate?>(
                            SyncStatus.GENERAL_ERROR,
                            null,
                            throwable
                        )
                    }

                    cont.resume(result)
                }
                cont.invokeOnCancellation(invokeOnCancel)
            }
        }

    /**
     * Reading list
     */

    suspend fun removeArticleFromReadingList(articleId: Int, requestBody: RequestBody): ToggleResult =
        coroutineScope {
            suspendCancellableCoroutine { cont ->
                val invokeOnCancel: ((cause: Throwable?) -> Unit) = {
                    if (it != null) JPLog.logThrowable(
                        crashlytics,
                        tag,
                        it
                    )
                }

                launch(Dispatchers.IO) {
                    val url = HttpUrl.Builder().scheme("https").host("app-bff.newsroom.example")
                        .addPathSegments("readingListEntry/$articleId")
                        .addQueryParameter("siteName", "2022091")
                        .build()

                    // Only the status code of the response is used. The body is never read.
                    val response = executeRequest(
                        url,
                        Request.Builder(),
                        RequestMethod(HttpMethod.DELETE, requestBody)
                    ).value

                    // Only 204 counts as removed. 401 is reported as UNAUTHORIZED. A missing
                    // response or any other status, including 200, maps to FAILED.
                    val toggleResult = response?.let {
                        when (it.responseCode) {
                            204 -> {
                                ToggleResult.REMOVED
                            }
                            401 -> {
                                ToggleResult.UNAUTHORIZED
                            }
                            else -> {
                                ToggleResult.FAILED
                            }
                        }
                    } ?: ToggleResult.FAILED

                    cont.resume(toggleResult)
                }
                cont.invokeOnCancellation(invokeOnCancel)
            }
        }
}
