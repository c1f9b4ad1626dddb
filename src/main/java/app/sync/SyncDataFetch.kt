/*
 * Deletes expired entries through the BFF service, but only when the strategy is not OFFLINE and
 * the network monitor reports a connection.
 */
package app.sync

import dk.jp.common.NetworkConnectivityMonitor

internal class SyncDataFetch(
    private val strategy: LoadStrategy,
    private val repository: CommonRepository,
) {
    suspend fun run() {
        val shouldSkipFetch = strategy == LoadStrategy.OFFLINE || !NetworkConnectivityMonitor.isConnected()

        if (!shouldSkipFetch) {
            repository.bffService.deleteExpired()
        }
    }
}
