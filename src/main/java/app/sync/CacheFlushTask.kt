/*
 * run() hands off to the repository's remote-config fetch-and-run-on-sync call.
 */
package app.sync

internal class CacheFlushTask(private val repository: FirestoreRepository) {
  internal fun run() {
    repository.fetchRemoteConfigData.fetchAndRunMethodsThatShouldBeRunOnSync()
  }
}
