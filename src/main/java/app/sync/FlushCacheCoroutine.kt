/*
 * Fetches remote config and runs the methods it marks for sync.
 */
package app.sync

internal class FlushCacheCoroutine(
    private val repository: BFFRepository,
) {
    suspend fun run() {
        repository.fetchRemoteConfigData.fetchAndRunMethodsThatShouldBeRunOnSync()
    }
}
