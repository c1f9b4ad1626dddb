/*
 * Serializes each frontpage that has articles to JSON and stores the results as FrontpageEntity
 * rows keyed by the map key. Each entry is encoded on its own, so a failing entry is logged and
 * dropped while the rest still go in. All surviving rows are inserted in one DAO call.
 */
package app.network.bff

import app.cache.FrontpageEntity
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import serialization.ApiSuccess
import serialization.CacheFailure

class InsertFrontpageMapCoroutine(
    private val frontpages: Map<String, Frontpage>,
    private val service: BFFService,
) {
    suspend operator fun invoke() {
        // Frontpages for which containsNoArticles is true are skipped before any encoding.
        val objects = frontpages.filter {
            !it.value.containsNoArticles()
        }.mapNotNull { entry ->
            try {
                // The Json instance comes from service.apiResponse, either directly or through a
                // CacheFailure's delegate. Any other state throws, and the outer catch skips this
                // entry.
                val entity = when (val cache = service.apiResponse) {
                    is ApiSuccess -> cache.json
                    is CacheFailure -> (cache.encodingInterface as? ApiSuccess)?.json
                        ?: throw IllegalArgumentException().fillInStackTrace()
                    else -> throw IllegalArgumentException().fillInStackTrace()
                }
                val loadedJson = entity.let {
                    try {
                        // The Frontpage serializer is resolved from this Json's serializers
                        // module. A lookup or encoding error is logged and turns this entry into
                        // null.
                        @Suppress("UNCHECKED_CAST")
                        val serializer = it.serializersModule.serializer(typeOf<Frontpage>()) as KSerializer<Frontpage>
                        it.encodeToString(serializer, entry.value)
                    } catch (e: Exception) {
                        JPLog.logThrowable(service.crashlytics, service.tag, e, "")
                        null
                    }
                }

                loadedJson?.let { json -> FrontpageEntity(entry.key, json) }
            } catch (e: Exception) {
                JPLog.logThrowable(service.crashlytics, service.tag, e, "")
                null
            }
        }

        // When every entry was filtered out or failed, the database is not touched. An insert
        // error is logged and not rethrown.
        objects.takeIf { it.isNotEmpty() }?.let { cached ->
            try {
                service.database.frontpageDao().insertFrontpages(*cached.toTypedArray())
            } catch (e: Exception) {
                JPLog.logThrowable(service.crashlytics, service.tag, e)
            }
        }
    }
}
