package dk.jp.android.features.articleList

import activityutils.getSimpleClassName
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import no.energiwatch.R
import sync.FetchResult.CACHE
import sync.FetchResult.GENERAL_ERROR
import sync.FetchResult.IGNORED
import sync.FetchResult.NO_NET
import sync.FetchResult.OK
import sync.FetchResult.TIMEOUT
import app.sync.LoadStrategy

/**
 * Refreshes the content with the given strategy and suspends until the result has been handled.
 */
suspend fun CoroutineScope.refreshData(loadStrategy: LoadStrategy, activity: ArticleListActivity) =
    suspendCancellableCoroutine<Unit> { continuation ->
        launch(Dispatchers.IO) {
            JPLog.logDebug(
                DEBUG_TAG,
                "refreshData($loadStrategy), before viewModel.refreshContent($loadStrategy)"
            )
            val fetchResult = activity.getArticleListViewModelOf().refreshContent(loadStrategy)
            JPLog.logDebug(
                DEBUG_TAG,
                "refreshData($loadStrategy), after viewModel.refreshContent($loadStrategy): $fetchResult"
            )
            // The fragment is read on Main; it is null unless the main fragment is an
            // ArticleListFragment, and then no section content is reloaded.
            val currentSectionURL =
                withContext(Dispatchers.Main) {
                    val sectionFragment = activity.getMainFragment()
                    when (sectionFragment) {
                        is ArticleListFragment -> sectionFragment.getCurrentSectionUrl()
                        else -> null
                    }
                }
            JPLog.logDebug(
                DEBUG_TAG,
                "refreshData($loadStrategy), currentSectionURL: $currentSectionURL"
            )
            // Only OK and CACHE reload the current section; NO_NET and errors update the status
            // text only.
            when (fetchResult) {
                OK -> {
                    if (currentSectionURL != null) {
                        activity.getArticleListViewModelOf().getContent(currentSectionURL, true)
                    }
                    // Status updates run in the activity's lifecycleScope and are not awaited, so
                    // they are dropped once the activity is destroyed and may run after resume.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.onSyncMethodChanged(loadStrategy, R.string.latest_update_time)
                    }
                }

                NO_NET -> {
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.onSyncMethodChanged(loadStrategy, R.string.loading_no_internet)
                    }
                }

                CACHE -> {
                    if (currentSectionURL != null) {
                        activity.getArticleListViewModelOf().getContent(currentSectionURL, true)
                    }
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.onSyncMethodChanged(loadStrategy, R.string.loading_cache)
                    }
                }

                GENERAL_ERROR, TIMEOUT -> {
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.onSyncMethodChanged(loadStrategy, R.string.loading_general_error)
                        activity.hasGooglePlayServices()
                    }
                }

                // IGNORED gets no status text; it is reported as a non-fatal throwable with a
                // filled stack trace.
                IGNORED ->
                    JPLog.logThrowable(
                        Firebase.crashlytics,
                        activity.getSimpleClassName(),
                        IllegalStateException("refreshData sync request ignored.").fillInStackTrace()
                    )

                else -> {}
            }
            JPLog.logDebug(DEBUG_TAG, "refreshData($loadStrategy), before resume")
            // Resumes only after every branch has dispatched, so callers continue once the fetch
            // result is handled.
            continuation.resume(Unit)
        }
        // Logs the cancellation cause only when one is given.
        continuation.invokeOnCancellation { cause ->
            if (cause != null) {
                JPLog.logThrowable(activity.crashlytics, activity.getSimpleClassName(), cause)
            }
        }
    }

private const val DEBUG_TAG = "SYNC_DEBUG_LOG"
