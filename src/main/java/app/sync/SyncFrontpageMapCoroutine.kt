package app.sync

import app.network.bff.SyncResource
import dk.jp.android.entities.frapi.frontpage.Frontpage

/**
 * Fetches the front pages the menu names; without a menu (held or fetched) there is nothing to fetch.
 */
internal class SyncFrontpageMapCoroutine(
    private val method: LoadStrategy,
    private val repository: BFFRepository,
) {
    suspend fun run(): SyncResource<Map<String, Frontpage>> {
        val menu = repository.parsedMenuCache ?: repository.bffService.fetchMenu(method).data
            ?: return SyncResource(SyncStatus.GENERAL_ERROR, null)
        return repository.bffService.fetchFrontpageMap(menu, method)
    }
}
