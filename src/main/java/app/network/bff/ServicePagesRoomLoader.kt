/*
 * Reads cached service pages for a set of ids from the database and decodes each stored JSON
 * string into a ServicePage, then resumes the continuation with a SyncResource. A decoding failure
 * drops only its own entry, so the result is CACHE with whatever decoded. Only an exception
 * outside the per-entry catch, such as one from the DAO read, yields GENERAL_ERROR carrying that
 * exception.
 */
package app.network.bff

import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure
import app.sync.SyncStatus
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString

internal class ServicePagesRoomLoader(
    private val service: BFFService,
    private val ids: Set<String>,
    private val continuation: CancellableContinuation<SyncResource<Map<String, ServicePage>>>,
) {

    fun run() {
        val cacheResult = try {
            val cachedServicePages = service.database.servicePageDao().getByIds(ids)
                .mapNotNull {
                    try {
                        // Example: three rows returned, one with blank JSON and one malformed,
                        // give a map with one page.
                        val articleTemplate = decodePage(
                            response = service.apiResponse,
                            json = it.value.servicePageJson,
                            tag = service.tag
                        )
                        if (articleTemplate != null) {
                            it.key to articleTemplate
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        JPLog.logThrowable(service.crashlytics, service.tag, e, "")
                        null
                    }
                }.toMap()
            SyncResource<Map<String, ServicePage>>(SyncStatus.CACHE, cachedServicePages)
        } catch (e: Exception) {
            JPLog.logThrowable(service.crashlytics, service.tag, e)
            // This path carries no data; the exception travels with the status.
            SyncResource<Map<String, ServicePage>>(
                SyncStatus.GENERAL_ERROR,
                null,
                e
            )
        }
        // Resumed once, with either result.
        continuation.resume(cacheResult)
    }


    /**
     * Returns null for null or blank JSON and for parse failures; a response without an ApiSuccess
     * json throws, and the caller's per-entry catch logs it.
     */
    private fun decodePage(response: ApiResponse, json: String?, tag: String): ServicePage? {
        val cache = (response as? ApiSuccess)?.json
            ?: ((response as? CacheFailure)?.decodingInterface as? ApiSuccess)?.json
            ?: throw IllegalArgumentException().fillInStackTrace()
        return if (json.isNullOrBlank()) {
            null
        } else {
            try {
                cache.decodeFromString<ServicePage>(json)
            } catch (e: Exception) {
                JPLog.logThrowable(service.crashlytics, tag, e, "")
                null
            }
        }
    }
}
