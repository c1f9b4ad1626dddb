/*
 * Reads the stored job-ads JSON from Room and decodes it into a SyncResource with CACHE status.
 * The decoder comes from service.apiResponse: either its own json, or the json of an ApiSuccess
 * wrapped inside a CacheFailure. Any exception thrown while reading is logged and returned as a
 * GENERAL_ERROR resource that carries the exception.
 */
package app.network.bff

import app.sync.SyncStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure
import kotlinx.serialization.decodeFromString

class RoomJobAdsFetchCoroutine(
    private val database: JPRoomDatabase,
    private val service: BFFService
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(): SyncResource<List<JobAd>> = try {
        val stored = database.jobAdsDao().get()
        SyncResource(
            SyncStatus.CACHE,
            stored?.jobAdsJson?.let {
                decodeJobAds(
                    service.apiResponse,
                    it,
                    service.tag,
                    service.crashlytics
                )
            },
            null
        )
    } catch (
    @Suppress("TooGenericExceptionCaught")
        applicationException: Exception
    ) {
        JPLog.logThrowable(service.crashlytics, service.tag, applicationException)
        SyncResource(SyncStatus.GENERAL_ERROR, null, applicationException)
    }

    @Suppress("TooGenericExceptionCaught", "ReturnCount", "ThrowsCount", "KotlinConstantConditions")
    private fun decodeJobAds(
        response: ApiResponse,
        jobAdsJson: String,
        logTag: String,
        crashlytics: FirebaseCrashlytics?
    ): List<JobAd>? {
        // Any other response shape throws IllegalArgumentException, and the outer catch in invoke
        // turns that into GENERAL_ERROR.
        val cacheSerializer = when (response) {
            is ApiSuccess -> response.json
            is CacheFailure ->
                when (val cached = response.decodingInterface) {
                    is ApiSuccess -> cached.json
                    else -> throw IllegalArgumentException().fillInStackTrace()
                }
            else -> throw IllegalArgumentException().fillInStackTrace()
        }
        // Blank JSON, whether empty or whitespace-only, yields null before any decoding is tried.
        return if (jobAdsJson.isBlank()) {
            null
        } else {
            try {
                cacheSerializer.decodeFromString<List<JobAd>>(
                    jobAdsJson
                )
            } catch (ex: Exception) {
                // Decoding errors are logged here and not thrown, so malformed JSON also ends as
                // CACHE with a null value.
                JPLog.logThrowable(crashlytics, logTag, ex, "")
                null
            }
        }
    }
}
