/*
 * Resolves a menu's frontpages according to the load strategy and resumes the caller's
 * continuation once with the outcome. OFFLINE reads the database only. OFFLINE_WITH_FALLBACK
 * fetches offline first, then downloads the gaps. ONLINE_WITH_FALLBACK and AUTOMATIC fetch online
 * first, then fill the gaps from the database. Any other strategy only downloads. Fallback results
 * merge both maps, keep the first source's error if it has one, and choose the status by whether
 * the first source gave anything usable.
 */
package app.network.bff

import app.sync.LoadStrategy
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl

internal class GetFrontpageMapWorker(
    private val menu: Menu,
    private val loadStrategy: LoadStrategy,
    private val service: BFFService,
    private val continuation: CancellableContinuation<SyncResource<Map<String, Frontpage>>>,
) {
    suspend fun run() {
        val result =
            when (loadStrategy) {
                LoadStrategy.OFFLINE -> service.getFrontpageMapFromRoom(menu.getFrontpageIds())
                LoadStrategy.OFFLINE_WITH_FALLBACK -> fetchFromRoomsAndFallBackToDownload()
                LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC -> downloadAndFallbackToRoom()
                else -> downloadFrontpageMap(service, menu.getFrontpageIds())
            }

        JPLog.logDebug("SYNC_DEBUG_LOG", "getFrontpageMap($menu, $loadStrategy), done, syncResult: ${result.syncStatus}")
        continuation.resume(result)
    }

    private suspend fun fetchFromRoomsAndFallBackToDownload(): SyncResource<Map<String, Frontpage>> {
        val localSyncResource = service.fetchFrontpageMap(menu, LoadStrategy.OFFLINE)
        // An id counts as missing when the map lacks it or its frontpage has no articles. For
        // example, ids {a, b} where only a is present and non-empty split into ([a], [b]), so only
        // b is downloaded.
        val (localFrontpages, erroredFrontpageIds) = menu.getFrontpageIds().partition(localSyncResource.value)
        if (erroredFrontpageIds.isEmpty()) return localSyncResource

        val downloadedSyncResource = downloadFrontpageMap(service, erroredFrontpageIds.toSet())
        // Status comes from the local fetch if any local frontpage was usable, otherwise from the
        // download. The downloaded map is added last, so on a shared id it replaces a local
        // frontpage that had no articles.
        return SyncResource(
            if (localFrontpages.isNotEmpty()) localSyncResource.syncStatus else downloadedSyncResource.syncStatus,
            localSyncResource.value.orEmpty() + downloadedSyncResource.value.orEmpty(),
            localSyncResource.error ?: downloadedSyncResource.error,
        )
    }

    private suspend fun downloadAndFallbackToRoom(): SyncResource<Map<String, Frontpage>> {
        val downloadedSyncResource = service.fetchFrontpageMap(menu, LoadStrategy.ONLINE)
        val (downloadedFrontpages, erroredFrontpageIds) = menu.getFrontpageIds().partition(downloadedSyncResource.value)
        if (erroredFrontpageIds.isEmpty()) return downloadedSyncResource

        val localSyncResource = service.getFrontpageMapFromRoom(erroredFrontpageIds.toSet())
        // Mirror of the offline fallback: the download's status wins unless nothing usable was
        // downloaded. Local entries are added last, so they replace downloaded frontpages with the
        // same id.
        return SyncResource(
            if (downloadedFrontpages.isEmpty()) localSyncResource.syncStatus else downloadedSyncResource.syncStatus,
            downloadedSyncResource.value.orEmpty() + localSyncResource.value.orEmpty(),
            downloadedSyncResource.error ?: localSyncResource.error,
        )
    }

    // Splits the ids into those with a frontpage that has articles and those still missing one.
    private fun Set<String>.partition(frontpages: Map<String, Frontpage>?): Pair<List<String>, List<String>> {
        return partition {
            val frontpage = frontpages?.get(it)
            frontpage != null && !frontpage.containsNoArticles()
        }
    }

    companion object {
        /**
         * Runs the network call on the IO dispatcher as a child of a fresh coroutineScope and
         * suspends until that child resumes with the result. A cancellation cause is logged
         * through LogFrontpageMapError.
         */
        private suspend fun downloadFrontpageMap(
            service: BFFService,
            frontpageIds: Set<String>,
        ): SyncResource<Map<String, Frontpage>> {
            return coroutineScope {
                suspendCancellableCoroutine {
                    launch(Dispatchers.IO) {
                        it.resume(service.getFrontpageMap(frontpageIds))
                    }
                    it.invokeOnCancellation(LogFrontpageMapError(service))
                }
            }
        }

        /**
         * Appends one frontpageId query parameter per id, in set iteration order. An empty set
         * adds nothing.
         */
        fun HttpUrl.Builder.addFrontpageIds(frontpageIds: Set<String>): HttpUrl.Builder = addFrontpageIdParams(frontpageIds)

        private fun HttpUrl.Builder.addFrontpageIdParams(frontpageIds: Set<String>): HttpUrl.Builder {
            frontpageIds.forEach { addQueryParameter("frontpageId", it) }
            return this
        }
    }
}
