/*
 * Returns null whenever invoked, so a loader using it as its fallback keeps its own result.
 */
package app.network.bff

import dk.jp.android.entities.capi.menu.Menu

class EmptyMenuResult : suspend () -> SyncResource<Menu>? {
    override suspend operator fun invoke() : SyncResource<Menu>? = null
}
