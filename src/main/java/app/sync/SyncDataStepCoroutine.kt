/*
 * Runs one sync pass: the article template, menu and front pages are updated in order, and the
 * fetched front pages are merged into the repository's shared cache. Two jobs are started and not
 * awaited, JobAdsSyncCoroutine and SyncFrontpageCoroutine, so the returned status comes only from
 * the front page sync. That status is also written to the performance trace.
 */
package app.sync

import com.google.firebase.perf.metrics.Trace
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal suspend fun CoroutineScope.syncDataStep(
    fetch: LoadStrategy,
    sourceTag: String?,
    repository: BFFRepository,
    pageId: String,
    trace: Trace,
): SyncStatus {
    JPLog.logDebug(
        "SYNC_DEBUG_LOG",
        "syncData($fetch, $sourceTag) before supervisorScope.",
    )
    // This is skipped for OFFLINE or when there is no connection. supervisorScope suspends until
    // LaunchJobAdsCoroutine and its children finish.
    if (fetch != LoadStrategy.OFFLINE && NetworkConnectivityMonitor.isConnected()) {
        supervisorScope { LaunchJobAdsCoroutine(repository).run() }
    }

    JPLog.logDebug(
        "SYNC_DEBUG_LOG",
        "syncData($fetch, $sourceTag), before updateArticleTemplate($fetch).",
    )
    repository.updateArticleTemplate(fetch)

    JPLog.logDebug(
        "SYNC_DEBUG_LOG",
        "syncData($fetch, $sourceTag), before updateMenu($fetch).",
    )
    repository.updateMenu(fetch)

    JPLog.logDebug(
        "SYNC_DEBUG_LOG",
        "syncData($fetch, $sourceTag), before syncFrontpageMap($fetch).",
    )
    val syncResult = repository.syncFrontpages(fetch)
    JPLog.logDebug(
        "SYNC_DEBUG_LOG",
        "syncData($fetch, $sourceTag), after syncFrontpageMap($fetch) result: ${syncResult.syncStatus}.",
    )

    // An empty cache takes all remote front pages; otherwise only newer ones replace cached ones.
    syncResult.value?.let { mapFromRemote ->
        if (repository.frontpageCache.isEmpty()) {
            repository.frontpageCache.putAll(mapFromRemote)
        } else {
            mapFromRemote.entries.forEach { (szn, remoteFp) ->
                try {
                    // If a comparison throws, the error is logged and only that entry is skipped,
                    // so the merge goes on.
                    if (remoteFp.isNewerThan(repository.frontpageCache[szn])) {
                        repository.frontpageCache[szn] = remoteFp
                    }
                } catch (e: Exception) {
                    JPLog.logThrowable(repository.crashlytics, repository.tag, e)
                }
            }
        }
    }

    // This is a child of the receiver scope. The function returns without waiting for it, but the
    // receiver scope does not complete until it finishes, and cancelling that scope cancels it.
    launch(Dispatchers.IO) {
        JobAdsSyncCoroutine(
            strategy = fetch,
            label = sourceTag,
            repository = repository
        ).run()
    }

    JPLog.logDebug(
        "SYNC_DEBUG_LOG",
        "syncData($fetch, $sourceTag) syncArticlesFromFrontpage($fetch, $pageId) initiating.",
    )

    // A new scope detaches this job from the caller, so a timeout or cancellation of the caller
    // does not reach it. Its failures go to FrontpageSyncExceptionHandler.
    CoroutineScope(EmptyCoroutineContext).launch(
        FrontpageSyncExceptionHandler(
            repository = repository,
            strategy = fetch,
            label = pageId
        ) + Dispatchers.IO
    ) {
        SyncFrontpageCoroutine(
            repository = repository,
            strategy = fetch,
            label = pageId
        ).run()
    }

    val syncStatus = syncResult.syncStatus
    trace.putAttribute("SYNC_RESULT", syncStatus.name)

    // The flag is cleared on every pass, whatever the sync status.
    repository.sharedPreferences.edit().putBoolean("firstTimeAppIsRun", false).apply()

    // resetCrashlytics runs only after a non-OFFLINE pass whose front page sync returned OK.
    if (fetch != LoadStrategy.OFFLINE && syncResult.syncStatus == SyncStatus.OK) {
        repository.resetCrashlytics()
    }
    JPLog.logDebug(
        "SYNC_DEBUG_LOG",
        "syncData($fetch, $sourceTag) done handling syncResult.",
    )
    return syncStatus
}
