/*
 * Persists a fetched page through the service's Room insert under the given key.
 */
package app.network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage

internal class SavePage(
    private val service: BFFService,
    private val key: String
) {
    suspend operator fun invoke(page: ServicePage): Unit {
        service.insertServicePagesInRoom(page, key)
    }
}
