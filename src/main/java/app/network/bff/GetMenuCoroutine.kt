/*
 * Turns a callback-style menu load into a suspend call: a job on the IO dispatcher receives the
 * continuation and resumes it with the SyncResource chosen by mode.
 */
package app.network.bff

import app.sync.LoadStrategy
import dk.jp.android.entities.capi.menu.Menu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun CoroutineScope.getMenuCoroutine(
    mode: LoadStrategy,
    service: BFFService
): SyncResource<Menu> =
    suspendCancellableCoroutine { continuation ->
        launch(Dispatchers.IO) { getMenuSyncCoroutine(mode = mode, service = service, result = continuation) }
        continuation.invokeOnCancellation(GetMenuErrorHandler(service))
    }
