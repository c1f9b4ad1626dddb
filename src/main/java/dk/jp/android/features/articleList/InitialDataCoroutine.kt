/*
 * Loads the article list's initial content through the view model and decides whether to attach
 * the article list fragment and run an online refresh. If the app is not yet initialized, it
 * performs an INITIAL sync, reacts to its status and then tries the fragment replacement.
 * Otherwise it populates from OFFLINE data, replaces the fragment only if replaceWanted is set,
 * and then refreshes with ONLINE_WITH_FALLBACK unless skipOnlineRefresh is set.
 */
package dk.jp.android.features.articleList

import activityutils.defaultPreferences
import activityutils.getSimpleClassName
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.sync.LoadStrategy
import app.sync.SyncStatus

internal suspend fun initialDataCoroutine(
    scope: kotlinx.coroutines.CoroutineScope,
    activity: ArticleListActivity,
    replaceWanted: Boolean,
    skipOnlineRefresh: Boolean
) {
    JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), before if (!hasAFragmentBeenOpened.get())")
    // The spinner is shown only when the refreshing flag is clear. replaceFragmentCoroutine sets
    // that flag, so once a fragment has been placed, later calls leave the spinner hidden. The UI
    // update is launched, not awaited.
    if (!activity.isRefreshingFlag().get()) {
        scope.launch(Dispatchers.Main) {
            activity.getBinding()?.progressLoading?.visibility = android.view.View.VISIBLE
        }
    }
    JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), isAppInitialized")
    if (!activity.isAppInitializedOf()) {
        JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), before viewModel.refreshContent(SyncMethod.INITIAL)")
        val gardImportResult = activity.getArticleListViewModelOf().refreshContent(LoadStrategy.INITIAL)
        JPLog.logDebug(
            "SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), after viewModel.refreshContent(SyncMethod.INITIAL): $gardImportResult"
        )
        when (gardImportResult) {
            SyncStatus.OK -> {
                // Only an OK result stores appHasBeenInitiated; error, timeout and ignored results
                // leave it unset.
                activity.defaultPreferences.edit().putBoolean("appHasBeenInitiated", true).apply()
            }
            SyncStatus.GENERAL_ERROR, SyncStatus.TIMEOUT -> {
                // On GENERAL_ERROR or TIMEOUT the activity's Google Play services check is
                // invoked; its result is not used here.
                activity.hasGooglePlayServices()
            }
            SyncStatus.IGNORED -> {
                // An ignored initial sync is reported as a non-fatal IllegalStateException with a
                // filled-in stack trace.
                JPLog.logThrowable(
                    Firebase.crashlytics, activity.getSimpleClassName(), IllegalStateException("Initial sync request ignored.").fillInStackTrace()
                )
            }
            else -> {
            }
        }
        JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), before replaceFragmentWithArticleListFragmentIfWanted()")
        // In this branch replaceWanted is not consulted; the replacement is attempted whatever the
        // sync status was.
        activity.replaceFragmentWithArticleListFragmentIfWanted()
        JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), after replaceFragmentWithArticleListFragmentIfWanted()")
    } else {
        JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), before viewModel.refreshContent(SyncMethod.OFFLINE)")
        val offlinePopulationResult = activity.getArticleListViewModelOf().refreshContent(LoadStrategy.OFFLINE)
        JPLog.logDebug(
            "SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), viewModel.refreshContent(SyncMethod.OFFLINE): $offlinePopulationResult"
        )
        if (replaceWanted) {
            JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), before replaceFragmentWithArticleListFragmentIfWanted()")
            activity.replaceFragmentWithArticleListFragmentIfWanted()
        }
        if (skipOnlineRefresh) {
            return
        } else {
            JPLog.logDebug(
                "SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), before refreshData(SyncMethod.ONLINE_WITH_FALLBACK)"
            )
            activity.refreshData(LoadStrategy.ONLINE_WITH_FALLBACK)
            JPLog.logDebug("SYNC_DEBUG_LOG", "getInitialData($replaceWanted, $skipOnlineRefresh), after refreshData(SyncMethod.ONLINE_WITH_FALLBACK)")
        }
    }
}
