/*
 * Reads stored frontpages for a set of ids from the local database and resumes the given
 * continuation once with a CACHE resource. Each row's JSON is decoded with the Json instance held
 * by the service's ApiResponse. Rows that fail to decode are logged and dropped, and rows with
 * null or blank JSON are dropped silently. A failure outside per-row decoding, such as the query
 * itself, yields a GENERAL_ERROR resource carrying the exception.
 */
package app.network.bff

import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure
import app.sync.SyncStatus
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.serializer

internal class GetFrontpageMapFromRoomWorker(
    private val service: BFFService,
    private val ids: Set<String>,
    private val continuation: CancellableContinuation<SyncResource<Map<String, Frontpage>>>,
) {
    @Suppress("TooGenericExceptionCaught")
    suspend fun run() {
        val result =
            try {
                val entities = service.database.frontpageDao().findByIds(ids)
                val frontpages =
                    entities
                        .mapNotNull {
                            val frontpage =
                                try {
                                    decodeFrontpage(service.apiResponse, it.value.frontpageJson)
                                } catch (exception: Exception) {
                                    // A frontpage that cannot be read is logged and skipped.
                                    JPLog.logThrowable(service.crashlytics, service.tag, exception, "")
                                    return@mapNotNull null
                                }
                            // A null decode means the stored JSON was null or blank, so the id is
                            // left out of the map.
                            if (frontpage == null) null else it.key to frontpage
                        }.toMap()
                SyncResource(SyncStatus.CACHE, frontpages)
            } catch (exception: Exception) {
                JPLog.logThrowable(service.crashlytics, service.tag, exception)
                SyncResource<Map<String, Frontpage>>(SyncStatus.GENERAL_ERROR, null, exception)
            }
        // Both branches end here, so the suspended caller receives either the cache map or the
        // error resource.
        continuation.resume(result)
    }

    private fun decodeFrontpage(
        apiResponse: ApiResponse,
        jsonString: String?,
    ): Frontpage? {
        // The parser must come from an ApiSuccess, either directly or as a CacheFailure's
        // decodingInterface. Otherwise IllegalArgumentException is thrown before the blank check,
        // the per-row catch logs it, and every row is skipped, so the map comes out empty.
        val successResponse =
            when (apiResponse) {
                is ApiSuccess -> apiResponse
                is CacheFailure -> apiResponse.decodingInterface as? ApiSuccess ?: throw IllegalArgumentException()
                else -> throw IllegalArgumentException()
            }
        val jsonParser = successResponse.json
        if (jsonString == null || jsonString.isBlank()) return null
        return jsonParser.decodeFromString(jsonParser.serializersModule.serializer<Frontpage>(), jsonString)
    }
}
