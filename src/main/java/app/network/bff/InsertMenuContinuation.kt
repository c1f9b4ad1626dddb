/*
 * Serializes a Menu to JSON with the Json carried by the service's API response and inserts it as
 * a MenuEntity through the menu DAO. Either the response itself or the response wrapped in a
 * CacheFailure must be an ApiSuccess; otherwise IllegalArgumentException is thrown and then logged
 * by the outer catch. Insert failures are logged separately and swallowed. The continuation is
 * resumed with Unit whatever the outcome.
 */
package app.network.bff

import serialization.ApiSuccess
import serialization.CacheFailure
import app.cache.MenuEntity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.encodeToString

class InsertMenuContinuation(
    private val service: BFFService,
    private val menu: Menu?,
    private val continuation: CancellableContinuation<Unit>
) {

    suspend fun invokeSuspend() {
        try {
            // Encode with the Json of a success response, either direct or wrapped in a failure.
            val menuJson: String? = when (val apiValue = service.apiResponse) {
                is ApiSuccess -> apiValue.encodeResponse(menu, service.tag, service.crashlytics)
                is CacheFailure -> when (val errorValue = apiValue.encodingInterface) {
                    is ApiSuccess -> errorValue.encodeResponse(menu, service.tag, service.crashlytics)
                    else -> throw IllegalArgumentException().fillInStackTrace()
                }
                else -> throw IllegalArgumentException().fillInStackTrace()
            }

            // A null menu or a failed encode leaves menuJson null, so the DAO is never called.
            menuJson?.let { json ->
                try {
                    service.database.menuDao().insert(MenuEntity(menuJson = json))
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
     * Encodes with this response's json, and the reified T keeps Menu as the type used for
     * serializer lookup. Null input returns null, and an exception during encoding is logged and
     * also returns null.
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
