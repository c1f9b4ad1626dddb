/*
 * Fetches a URL through the service and decodes the body as a list of JobAd, using the JSON
 * instance held in the service's apiResponse. A status other than OK is passed on with its error
 * and no value. With OK, a null or blank body or a failed decode still returns OK with a null
 * value. Any other exception, such as a missing JSON instance, is logged with the URL and returns
 * GENERAL_ERROR.
 */
package app.network.bff

import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure
import app.sync.SyncStatus
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.common.JPLog
import kotlin.reflect.typeOf
import kotlinx.serialization.serializer
import okhttp3.HttpUrl
import okhttp3.Request

internal class FetchObjectFromUrlCoroutine(
    private val service: BFFService,
    private val url: HttpUrl?,
    private val builder: Request.Builder,
    private val method: BFFService.RequestMethod
) {
    suspend fun fetch(): SyncResource<Any?> {
        val res: SyncResource<BFFService.ResponseData?> =
            service.callFromHttpUrl(url, builder, method)

        if (res.syncStatus != SyncStatus.OK) {
            return SyncResource(res.syncStatus, null, res.error)
        }

        // Captured once before decoding, so every object stamped below gets the same save time in
        // milliseconds.
        val t = System.currentTimeMillis()
        try {
            val response: ApiResponse? = service.apiResponse
            //extract relevant data from response
            val data: BFFService.ResponseData? = res.value
            val jsonDate = data?.responseBody
            val tag = service.tag
            val cs = service.crashlytics
            var obj: Any? = null
            // Only ApiSuccess supplies the JSON instance, either directly or as the decoding
            // interface of a CacheFailure; anything else throws and ends in the GENERAL_ERROR
            // return.
            val cacheSerializer = when (response) {
                is ApiSuccess -> response.json
                is CacheFailure -> (response.decodingInterface as? ApiSuccess
                    ?: throw IllegalArgumentException()).json
                else -> throw IllegalArgumentException()
            }

            if (!jsonDate.isNullOrBlank()) {
                try {
                    val s = cacheSerializer.serializersModule.serializer(typeOf<List<JobAd>>())
                    obj = cacheSerializer.decodeFromString(s, jsonDate)
                } catch (ex: Exception) {
                    if (url != null) {
                        cs?.setCustomKey("url", url.toString())
                    }
                    JPLog.logThrowable(cs, tag, ex, "")
                }
            }
            // Stamps the save time on one decoded object, or on each matching value of a decoded
            // map; other shapes are left as they are.
            when (obj) {
                is WhenSavedFromBFFInterface -> {
                    obj.whenSavedFromBFF = t
                }
                is Map<*,*> -> {
                    obj.values.filterIsInstance<WhenSavedFromBFFInterface>().forEach {
                        it.whenSavedFromBFF = t
                    }
                }
            }
            return SyncResource(SyncStatus.OK, obj)
        } catch (ex: Exception) {
            service.crashlytics?.setCustomKey("url", url.toString())
            JPLog.logThrowable(service.crashlytics, service.tag, ex)
            return SyncResource(SyncStatus.GENERAL_ERROR, null, ex)
        }
    }
}
