/*
 * Saves a service page as JSON text keyed by servicePageId, encoding it with the Json instance
 * taken from the service's current api response.
 */
package app.network.bff

import app.cache.ServicePageEntity
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import serialization.ApiSuccess
import serialization.CacheFailure

/**
 * Encodes the service page and stores it under its id. Every failure is logged, and the
 * continuation is resumed either way.
 */
class InsertServicePagesInRoomContinuation(
    private val service: BFFService,
    private val servicePage: ServicePage,
    private val continuation: CancellableContinuation<Unit>,
    private val servicePageId: String,
) {
    suspend fun invokeSuspend() {
        try {
            // An ApiSuccess supplies its json directly, and a CacheFailure supplies one only when
            // it wraps an ApiSuccess. Any other state throws and is logged by the catch, so no row
            // is written.
            val json = when (val apiValue = service.apiResponse) {
                is ApiSuccess -> apiValue.json
                is CacheFailure -> (apiValue.encodingInterface as? ApiSuccess)?.json
                    ?: throw IllegalArgumentException().fillInStackTrace()
                else -> throw IllegalArgumentException().fillInStackTrace()
            }
            // The row's key is the id passed to the constructor, not one read from the page, so
            // the caller decides which row is written.
            service.database.servicePageDao().insert(ServicePageEntity(servicePageId, json.encodeToString(ServicePage.serializer(), servicePage)))
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
        }
        // Outside the try, so the caller always resumes; with Unit in both cases, a failed insert
        // looks the same as a saved one.
        continuation.resume(Unit)
    }
}
