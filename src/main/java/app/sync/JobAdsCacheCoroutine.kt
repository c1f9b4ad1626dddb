/*
 * Fetches internal job ads for the given load strategy and replaces the repository's parsed
 * job-ads cache with them as a set, dropping duplicates.
 */
package app.sync

class JobAdsCacheCoroutine(
        private val repository: FirestoreRepository,
        private val loadStrategy: LoadStrategy,
    ) {
        suspend operator fun invoke() {
            val newJobAds = repository.fetchInternalJobAds(loadStrategy).toSet()
            synchronized(repository.parsedJobAdsCache) { repository.parsedJobAdsCache = newJobAds }
        }
    }
