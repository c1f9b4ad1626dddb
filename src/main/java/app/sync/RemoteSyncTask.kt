/*
 * Calls bffService.deleteExpired() only when the load strategy isn't OFFLINE and the device
 * reports a network connection; otherwise does nothing.
 */
package app.sync

import dk.jp.common.NetworkConnectivityMonitor

private class RemoteSyncTask(
  private val loadStrategy: LoadStrategy,
  private val repository: FirestoreRepository,
) {
  internal suspend fun run() {
    if (loadStrategy != LoadStrategy.OFFLINE && NetworkConnectivityMonitor.isConnected()) {
      repository.bffService.deleteExpired()
    }
  }
}
