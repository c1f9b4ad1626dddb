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
        val getResult: MenuEntity? = database.menuDao().get()
        val menuCache: Menu? = getResult?.let {
            // The Json decoder comes from service.tag. A CacheFailure is accepted only if it
            // wraps an ApiSuccess. Anything else throws, and the outer catch turns it into
            // GENERAL_ERROR.
            val factory: Json = when (val tag: ApiResponse<Json> = service.tag) {
                is ApiSuccess -> tag()
                is CacheFailure -> (tag() as? ApiSuccess)?.invoke()
                    ?: throw IllegalArgumentException().fillInStackTrace()
                else -> throw IllegalArgumentException().fillInStackTrace()
            }

            val crashlytics = service.getCrashlytics()
            val msg = service.tag
            val json = it.getMenuJson()

            // Null or blank stored JSON counts as no cache: CACHE status with a null value.
            if (json.isNullOrBlank()) return@let null

            try {
                val deserializationMenu = factory.decodeFromString<Menu>(json)
                deserializationMenu
            } catch (throwable: Exception) {
                JPLog.logThrowable(
                    crashlytics = crashlytics,
                    message = msg,
                    throwable = throwable,
                    ""
                )
                null
            }
        }

        // CACHE is reported even when the value is null, so callers must check the value.
        SyncResource(syncStatus = SyncStatus.CACHE, value = menuCache)

    } catch (throwable: Exception) {
        JPLog.logThrowable(
            crashlytics = service.getCrashlytics(),
            message = service.tag,
            throwable = throwable
        )

        SyncResource(syncStatus = SyncStatus.GENERAL_ERROR, value = null, throwable = throwable)
    }

    // Every path reaches here, so `result` is always resumed exactly once.
    result.resume(syncResult)
}
