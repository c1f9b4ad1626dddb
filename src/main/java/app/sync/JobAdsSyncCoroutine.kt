/*
 * Replaces the repository's parsed job-ad cache with the latest job ads fetched for the given
 * strategy, collected into a set; the label only appears in the debug log.
 */
package app.sync

import dk.jp.common.JPLog

internal class JobAdsSyncCoroutine(
    private val strategy: LoadStrategy,
    private val label: String?,
    private val repository: BFFRepository,
) {
    suspend fun run() {
        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $label), before internalGetJobAds($strategy).")
        val latestJobAds = repository.fetchInternalJobAds(strategy).toSet()

        synchronized(repository.parsedJobAdsCache) {
            repository.parsedJobAdsCache = latestJobAds
        }
    }
}
