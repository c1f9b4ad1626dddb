package dk.jp.android.features.articleList

import activityutils.AnalyticsTracker.TrackingFlags
import activityutils.getSimpleClassName
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun consentUpdateCoroutine(
    scope: kotlinx.coroutines.CoroutineScope,
    activity: ArticleListActivity,
    enablePerformance: Boolean,
    enableStatistics: Boolean,
    enableTracker: Boolean,
    overrideThresholdFlag: Boolean,
    continuation: CancellableContinuation<Unit>
) {
    // Flags set before a failing call stay applied. The failure is logged on IO and not rethrown.
    try {
        Firebase.performance.isPerformanceCollectionEnabled = enablePerformance
        Firebase.analytics.setAnalyticsCollectionEnabled(enableStatistics)
        TrackingFlags.setTrackerEnabled(enableTracker)
        TrackingFlags.setDebugOverrideFlag(overrideThresholdFlag)
    } catch (e: Exception) {
        scope.launch(Dispatchers.IO) {
            JPLog.logThrowable(activity.crashlytics, activity.getSimpleClassName(), e)
        }
    }
    // Resumed on both paths, so the awaiting caller never hangs.
    continuation.resume(Unit)
}
