package app.network.bff

import app.serialization.ApiResponse
import app.serialization.ApiSuccess
import app.serialization.CacheFailure
import app.cache.ReadingListEntity
import app.sync.LoadStrategy
import app.sync.SyncStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

class BFFService(
    deviceInformation: IDeviceInformation,
    okHttpClient: HttpConnector,
    crashlytics: FirebaseCrashlytics,
    private val tag: String,
    private val database: JPRoomDatabase,
    private val jsonFormat: ApiResponse,
) : BaseServiceWithCache(deviceInformation, okHttpClient, crashlytics, tag) {

    suspend fun getReadingList(
        request: RequestBody,
        offset: Int,
        fetchPolicy: LoadStrategy
    ): SyncResource<ReadingListWithOffset> = coroutineScope {
        // coroutineScope keeps the launched IO job a child of this call, so the function returns
        // only after that job ends.
        ReadingListLoader(fetchPolicy, this@BFFService, request, offset).invoke(this)
    }

    private suspend fun fetchReadingList(
        request: RequestBody,
        offset: Int,
        scope: CoroutineScope
    ): SyncResource<ReadingListWithOffset> {
        // The page offset travels as a query parameter. The list itself is sent as a PUT body.
        val baseUrl = HttpUrl.Builder()
            .scheme("https")
            .host("app-bff.newsapp.example")
            .addPathSegment("readingListWithPaging")
            .addQueryParameter("siteName", "2022091")
            .addQueryParameter("offset", offset.toString())
            .build()
        return coroutineScope {
            InvokeFetchOrNull(
                this@BFFService,
                baseUrl,
                Request.Builder(),
                RequestMethod(
                    HttpMethod2.PUT,
                    request
                ),
                ReadingListCacheWriter(this@BFFService, scope),
                ReadingListNullFetch()
            ).invoke()
        }
    }

    private fun ReadingListErrorLogger(e: Throwable?) {
        // A null cause means there is nothing to report.
        if (e == null) return
        JPLog.logThrowable(getCrashlytics(), tag, e)
    }

    private suspend fun clearReadingList(readingList: ReadingListWithOffset) {
        // Only an empty last page whose row already exists changes anything. A first page with 0
        // items and isLastPage set does.
        if (readingList.isLastPage &&
            readingList.itemCount <= 0 &&
            database.getTagDao().get() != null
        ) {

            // The row is kept and only its JSON is set to null. The reader then reports CACHE with
            // null data rather than an error.
            val json: String? = null
            database.getTagDao().save(
                ReadingListEntity(
                    documentNumber = ReadingListEntity.ReadingListId,
                    readingListJson = json
                )
            )
        }
    }

    suspend fun getReadingListFromRoom(
        database: JPRoomDatabase
    ): SyncResource<ReadingListWithOffset> = coroutineScope {
        RoomReadingListLoader(database, this@BFFService).invoke(this)
    }

    private class ReadingListSourceLoader(
        private val fetchPolicy: LoadStrategy,
        private val service: BFFService,
        private val request: RequestBody,
        private val offset: Int,
        private val scope: CoroutineScope,
    ) {
        // Fallback strategies re-enter getReadingList with the next source to try.
        suspend fun load(): SyncResource<ReadingListWithOffset> {
            // OFFLINE_WITH_FALLBACK with an empty cache and a failed request runs OFFLINE, then
            // ONLINE_WITH_FALLBACK, then ONLINE, then OFFLINE again, so the cache is read twice.
            return when (fetchPolicy) {
                LoadStrategy.INITIAL, LoadStrategy.ONLINE -> {
                    // INITIAL and ONLINE go straight to the network and never fall back to the
                    // cache.
                    service.fetchReadingList(request, offset, scope)
                }

                LoadStrategy.OFFLINE_WITH_FALLBACK -> {
                    val cached: SyncResource<ReadingListWithOffset> =
                        service.getReadingList(request, offset, LoadStrategy.OFFLINE)
                    // An empty item list counts as a cache miss, the same as null data.
                    if (!cached.data?.readingListItems.isNullOrEmpty()) {
                        cached
                    } else {
                        service.getReadingList(request, offset, LoadStrategy.ONLINE_WITH_FALLBACK)
                    }
                }

                LoadStrategy.OFFLINE -> {
                    // The cache holds one row, so request and offset play no part here; every
                    // offset gets the same stored list.
                    service.getReadingListFromRoom(service.database)
                }

                LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC -> {
                    val remote: SyncResource<ReadingListWithOffset> =
                        service.getReadingList(request, offset, LoadStrategy.ONLINE)
                    // Only null data falls back to the cache; an empty but non-null remote list is
                    // returned as it is.
                    if (remote.data != null) {
                        remote
                    } else {
                        service.getReadingList(request, offset, LoadStrategy.OFFLINE)
                    }
                }
            }
        }
    }

    private class ReadingListLoader(
        private val fetchPolicy: LoadStrategy,
        private val service: BFFService,
        private val request: RequestBody,
        private val offset: Int,
    ) {
        suspend fun invoke(scope: CoroutineScope): SyncResource<ReadingListWithOffset> {
            // This runs the strategy on the IO dispatcher as a child of the caller's scope and
            // resumes with whatever the strategy returns.
            return suspendCancellableCoroutine { continuation: CancellableContinuation<SyncResource<ReadingListWithOffset>> ->
                scope.launch(Dispatchers.IO) {
                    continuation.resume(
                        ReadingListSourceLoader(
                            fetchPolicy = fetchPolicy,
                            service = service,
                            request = request,
                            offset = offset,
                            scope = this,
                        ).load()
                    )
                }
                // On cancellation the cause is passed to the error logger.
                continuation.invokeOnCancellation {
                    app.network.bff.ReadingListErrorLogger(it)
                }
            }
        }
    }

    private class InvokeFetchOrNull(
        private val service: BFFService,
        private val url: HttpUrl,
        private val requestBuilder: Request.Builder,
        private val options: RequestMethod,
        private val handler: ReadingListCacheWriter,
        private val block: ReadingListNullFetch,
    ) {
        suspend inline fun invoke(): SyncResource<ReadingListWithOffset> {
            val result = service.callFromHttpUrl<ReadingListWithOffset>(
                url = url,
                requestBuilder = requestBuilder,
                options = options,
                handler = handler,
            )
            return result
        }
    }

    /**
     * This always yields null.
     */
    private class ReadingListNullFetch : suspend () -> SyncResource<ReadingListWithOffset>? {
        override suspend fun invoke(): SyncResource<ReadingListWithOffset>? = null
    }

    private class ReadingListOffsetSave(
        private val state: BFFService,
        private val offset: ReadingListWithOffset,
    ) {
        suspend fun save() = state.clearReadingList(offset)
    }

    private class ReadingListCacheWriter(
        private val service: BFFService,
        private val scope: CoroutineScope,
        ) : suspend (ReadingListWithOffset) -> Unit {
        override suspend fun invoke(offset: ReadingListWithOffset) {
            val offsetCurrent = offset.offsetCurrent

            // Only the first page (offsetCurrent 0) touches the cache. The work is launched in the
            // caller's scope, so the response is not held up by the database write.
            if (offsetCurrent == 0) {
                scope.launch(Dispatchers.IO) {
                    ReadingListOffsetSave(service, offset).save()
                }
            }
        }
    }

    private class RoomReadingListReader(
        private val database: JPRoomDatabase,
        private val service: BFFService,
    ) {
        suspend fun read(): SyncResource<ReadingListWithOffset> {
            return try {
                val interestItems = database.getTagDao().get()

                val value: ReadingListWithOffset? = if (
                    interestItems != null &&
                    interestItems.readingListJson != null
                ) {
                    val json: String? = interestItems.readingListJson
                    val response: ApiResponse = service.jsonFormat
                    val tag: String = service.tag
                    val crashlytics: FirebaseCrashlytics = service.getCrashlytics()

                    RoomReadingListCore(response, json!!, tag, crashlytics)
                } else {
                    null
                }
                // A missing row or a null JSON column still gives CACHE status, with null data.
                SyncResource(SyncStatus.CACHE, value)
            } catch (e: Exception) {
                JPLog.logThrowable(service.getCrashlytics(), service.tag, e)
                // Any failure while reading becomes GENERAL_ERROR with the exception attached,
                // including the unsupported response type thrown below.
                SyncResource(SyncStatus.GENERAL_ERROR, null, e)
            }
        }

        private fun RoomReadingListCore(
            response: ApiResponse,
            json: String,
            tag: String,
            crashlytics: FirebaseCrashlytics
        ): ReadingListWithOffset? {
            // The Json instance is taken from ApiSuccess, or from a CacheFailure whose source is
            // ApiSuccess. Any other shape throws, and the caller turns that into GENERAL_ERROR.
            val cacheSerializer: Json = when (response) {
                is ApiSuccess -> response.json
                is CacheFailure -> {
                    when (val errors = response.source) {
                        is ApiSuccess -> errors.json
                        else -> throw IllegalArgumentException().fillInStackTrace()
                    }
                }
                else -> throw IllegalArgumentException().fillInStackTrace()
            }

            // A blank string is treated as no cache and is never handed to the decoder.
            if (json.isBlank()) return null
            return try {
                cacheSerializer.decodeFromString<ReadingListWithOffset>(json)
            } catch (e: Exception) {
                JPLog.logError(crashlytics, tag, e, "")
                null
            }
        }

    }

    private class RoomReadingListLoader(
        private val database: JPRoomDatabase,
        private val service: BFFService,
    ) {
        suspend fun invoke(scope: CoroutineScope): SyncResource<ReadingListWithOffset> {
            return suspendCancellableCoroutine { continuation: CancellableContinuation<SyncResource<ReadingListWithOffset>> ->
                scope.launch(Dispatchers.IO) {
                    continuation.resume(RoomReadingListReader(database, service).read())
                }
                continuation.invokeOnCancellation {
                    app.network.bff.ReadingListErrorLogger(it)
                }
            }
        }
    }

}
