/*
 * Serializes a list of job ads to JSON and stores it as one JobAdsEntity row, using the Json
 * carried by the service's API response. A CacheFailure is accepted only when it wraps an
 * ApiSuccess, and any other response type throws IllegalArgumentException, which the outer catch
 * logs. Encoding and insert failures are also logged and not propagated. The waiting continuation
 * is resumed with Unit in every case, so the caller is not left suspended.
 */
package app.network.bff

import serialization.ApiSuccess
import serialization.CacheFailure
import app.cache.JobAdsEntity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.encodeToString

class InsertJobAdsContinuation(
    private val service: BFFService,
    private val jobAds: List<JobAd>?,
    private val continuation: CancellableContinuation<Unit>
) {

    suspend fun invokeSuspend() {
        try {
            // Encode with the Json of a success response, either direct or wrapped in a failure.
            val jobAdsJson: String? = when (val apiValue = service.apiResponse) {
                is ApiSuccess -> apiValue.encodeResponse(jobAds, service.tag, service.crashlytics)
                is CacheFailure -> when (val errorValue = apiValue.encodingInterface) {
                    is ApiSuccess -> errorValue.encodeResponse(jobAds, service.tag, service.crashlytics)
                    else -> throw IllegalArgumentException().fillInStackTrace()
                }
                else -> throw IllegalArgumentException().fillInStackTrace()
            }

            // A null list or a failed encode gives null JSON, and then no row is written.
            jobAdsJson?.let { json ->
                try {
                    service.database.jobAdsDao().insertJobAds(JobAdsEntity(jobAdsJson = json))
                } catch (e: Exception) {
                    JPLog.logThrowable(service.crashlytics, service.tag, e)
                }
            }
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e, "")
        }

        // ✅ Always resume, even if insert failed
        continuation.resume(Unit)
    }

    /**
     * The reified T lets encodeToString look up the serializer for the call site's type, here
     * List<JobAd>. A null input returns null without encoding, and an encoding exception is logged
     * and also yields null.
     */
    private inline fun <reified T> ApiSuccess.encodeResponse(
        newValues: T?,
        crashlyticsField: String,
        crashlyticsInstance: FirebaseCrashlytics?
    ): String? {
        return newValues?.let { value ->
            try {
                json.encodeToString<T>(value)
            } catch (e: Exception) {
                JPLog.logThrowable(crashlyticsInstance, crashlyticsField, e, "")
                null
            }
        }
    }
}
