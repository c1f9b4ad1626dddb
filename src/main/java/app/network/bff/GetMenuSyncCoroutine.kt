package app.network.bff

import app.sync.LoadStrategy
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.common.JPLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume

/**
 * Resumes `result` once with the outcome for `mode`, after logging it.
 */
internal suspend fun getMenuSyncCoroutine(
    mode: LoadStrategy,
    service: BFFService,
    result: CancellableContinuation<SyncResource<Menu>>
) {
    JPLog.logDebug("SYNC_DEBUG_LOG", "getMenu($mode) initialising.")

    suspend fun getMenuFromBFF(): SyncResource<Menu> {

        val menuUrl = HttpUrl.Builder()
            .scheme("https")
            .host("app-bff.aws.newspaper.example")
            .addPathSegments("capi/menu")
            .addQueryParameter("siteName", "2022091")
            .build()

        val operation = ObjectLoadAndInvokeLoader(
            service = service,
            url = menuUrl,
            requestBuilder = Request.Builder(),
            method = BFFService.RequestMethod(BFFService.HttpMethod.GET, null),
            handler = MenuResultHandler(service),
            fallback = EmptyMenuResult()
        )

        // coroutineScope returns only after any children the loader launches in this scope finish.
        return coroutineScope { operation.load() }
    }

    // Fallback modes call back into service.fetchMenu. Only a null value triggers the second source;
    // the status is not checked, so a failed status with a non-null value is kept.
    val syncResult: SyncResource<Menu> = when (mode) {

        // Cache-only mode
        LoadStrategy.OFFLINE -> service.getMenuFromRoom(service.database)

        LoadStrategy.ONLINE -> getMenuFromBFF()

        // Automatic mode
        //
        // Try to get the menu from the Network, if that fails, fallback to
        // existing cache; if there's no cache, then the result is empty
        LoadStrategy.AUTOMATIC ->
            service.fetchMenu(LoadStrategy.ONLINE).takeUnless { it.value == null }
                ?: service.fetchMenu(LoadStrategy.OFFLINE)

        // Cache-first mode
        //
        // Try to get the menu from the cache, if there's no cache, then try the
        // network; if that fails, then the result is empty
        LoadStrategy.OFFLINE_WITH_FALLBACK ->
            service.fetchMenu(LoadStrategy.OFFLINE).takeUnless { it.value == null }
                ?: service.fetchMenu(LoadStrategy.ONLINE)

        // Network-first mode
        //
        // Try to get the menu from the Network, if that fails, fallback to
        // existing cache; if there's no cache, then the result is empty
        LoadStrategy.ONLINE_WITH_FALLBACK ->
            service.fetchMenu(LoadStrategy.ONLINE).takeUnless { it.value == null }
                ?: service.fetchMenu(LoadStrategy.OFFLINE)

        // INITIAL goes straight to the network with no cache fallback, the same as ONLINE.
        LoadStrategy.INITIAL -> getMenuFromBFF()
    }

    JPLog.logDebug(
        tag = "SYNC_DEBUG_LOG",
        message = "getMenu($mode) syncResult: ${syncResult.syncStatus}, " +
                "result isNull: ${syncResult?.value == null}."
    )
    // The caller suspended in getMenuCoroutine continues only once this runs.
    result.resume(syncResult)
}
