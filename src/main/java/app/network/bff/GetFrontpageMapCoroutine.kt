/*
 * Bridges a caller's suspension to GetFrontpageMapWorker: invoke suspends on a cancellable
 * continuation, launches the worker on the IO dispatcher in the given scope, and the worker
 * resumes that continuation with its result. A cancellation cause is logged through
 * LogFrontpageMapError.
 */
package app.network.bff

import app.sync.LoadStrategy
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.frapi.frontpage.Frontpage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GetFrontpageMapCoroutine(
    private val menu: Menu,
    private val loadStrategy: LoadStrategy,
    private val service: BFFService,
) {

    suspend operator fun invoke(coroutineScope: CoroutineScope): SyncResource<Map<String, Frontpage>> {
        return suspendCancellableCoroutine {
            coroutineScope.launch(Dispatchers.IO) {
                GetFrontpageMapWorker(menu, loadStrategy, service, it).run()
            }
            it.invokeOnCancellation(LogFrontpageMapError(service))
        }
    }
}
