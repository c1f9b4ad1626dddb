/*
 * Suspends until getMenuFromRoomWorker, launched on the IO dispatcher in the receiver scope, reads
 * the cached menu and resumes the continuation; cancellation logs its cause through
 * GetMenuFromRoomErrorHandler.
 */
package app.network.bff

import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun CoroutineScope.getMenuFromRoomCoroutine(
    database: JPRoomDatabase, service: BFFService
): SyncResource<Menu> =
    suspendCancellableCoroutine { result ->
        launch(Dispatchers.IO) { getMenuFromRoomWorker(database, service, result) }
        result.invokeOnCancellation(GetMenuFromRoomErrorHandler(service))
    }
