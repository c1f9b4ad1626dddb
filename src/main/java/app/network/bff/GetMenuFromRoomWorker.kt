/*
 * Reads the stored menu row, decodes its JSON into a Menu and resumes the continuation with the
 * outcome. A missing row, blank JSON or a decode failure each give CACHE status with null data. A
 * DAO failure or an unusable apiResponse gives GENERAL_ERROR carrying the exception.
 */
package app.network.bff

import app.cache.MenuEntity
import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure
import app.sync.SyncStatus
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlin.coroutines.resume

internal suspend fun getMenuFromRoomWorker(
    database: JPRoomDatabase,
    service: BFFService,
    result: CancellableContinuation<SyncResource<Menu>>
) {
    val syncResult = try {
        // A null entity means nothing is cached, so the let below is skipped and data stays null.
        val getResult: MenuEntity? = database.menuDao().get()
        val menuCache: Menu? = getResult?.let {
            // The Json decoder comes from service.apiResponse. A CacheFailure is accepted only if it
            // wraps an ApiSuccess. Anything else throws, and the outer catch turns it into
            // GENERAL_ERROR.
            val factory: Json = when (val tag: ApiResponse = service.apiResponse) {
                is ApiSuccess -> tag.json
                is CacheFailure -> (tag.decodingInterface as? ApiSuccess)?.json
                    ?: throw IllegalArgumentException().fillInStackTrace()
                else -> throw IllegalArgumentException().fillInStackTrace()
            }

            val crashlytics = service.crashlytics
            val msg = service.tag
            val json = it.menuJson

            // Null or blank stored JSON counts as no cache rather than an error.
            if (json.isNullOrBlank()) return@let null

            try {
                val deserializationMenu = factory.decodeFromString<Menu>(json)
                deserializationMenu
            } catch (throwable: Exception) {
                JPLog.logThrowable(
                    crashlytics = crashlytics,
                    tag = msg,
                    throwable = throwable,
                    extraMessage = ""
                )
                null
            }
        }

        SyncResource(syncResult = SyncStatus.CACHE, data = menuCache)

    } catch (throwable: Exception) {
        JPLog.logThrowable(
            crashlytics = service.crashlytics,
            tag = service.tag,
            throwable = throwable
        )

        SyncResource(syncResult = SyncStatus.GENERAL_ERROR, data = null, exception = throwable)
    }

    // Runs after either branch, so every caught Exception still resumes the caller.
    result.resume(syncResult)
}
