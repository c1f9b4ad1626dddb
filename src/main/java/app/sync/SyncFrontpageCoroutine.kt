/*
 * Loads the frontpage for the given label from the repository using the given load strategy.
 */
package app.sync

internal class SyncFrontpageCoroutine(
    private val repository: BFFRepository,
    private val strategy: LoadStrategy,
    private val label: String,
) {
    suspend fun run() {
        repository.fetchFrontpageById(strategy, label)
    }
}
