/*
 * Reads four consent flags from the activity's consent manager and applies them on the main thread
 * to Firebase Performance, Firebase Analytics and the tracking flags. ConsentUpdateCoroutine.run
 * does the reading, and ConsentUpdateUiCoroutine applies the values and resumes the shared
 * continuation. When no consent manager is available, the continuation resumes at once. When
 * reading throws, ConsentFailureCoroutine logs the error on the IO dispatcher and resumes the
 * continuation instead.
 */
package dk.jp.android.features.articleList

import activityutils.AnalyticsTracker.TrackingFlags
import activityutils.getSimpleClassName
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConsentUpdateCoroutine(
    private val activity: ArticleListActivity,
    private val cancellable: CancellableContinuation<Unit>
) {
    fun run(scope: CoroutineScope) {
        try {

            activity.getConsentManagementOrNull()?.let {
                // The consent state is read here and applied on the main thread
                val isPersonalizedAdsAllowed = it.isFirebasePerformanceEnabled()
                val isTrackingAllowed = it.isFirebaseAnalyticsEnabled()
                val hasPersonalizedAdConsentOption = it.isGemiusCookiesEnabled()
                val isAnalyticsAllowed = it.isSendingTrackingInfoToSnowplowEnabled()
                scope.launch(Dispatchers.Main) {
                    // Arguments map by position: the performance flag drives Firebase Performance,
                    // the analytics flag drives Analytics collection, the Gemius flag drives
                    // setTrackerEnabled and the Snowplow flag drives setDebugOverrideFlag.
                    ConsentUpdateUiCoroutine(
                        isPersonalizedAdsAllowed,
                        isTrackingAllowed,
                        hasPersonalizedAdConsentOption,
                        isAnalyticsAllowed,
                        cancellable,
                        activity
                    ).run(this)
                }
            }?: kotlin.run {
                // With no consent manager there is nothing to apply, so the caller is released
                // immediately.
                cancellable.resume(Unit)
            }

        } catch (exception: Exception) {
            scope.launch(Dispatchers.IO) {
                ConsentFailureCoroutine(
                    activity,
                    exception,
                    cancellable
                ).run()
            }
        }
    }
}

private class ConsentUpdateUiCoroutine(
    private val enablePerformance: Boolean,
    private val enableStatistics: Boolean,
    private val enableTracker: Boolean,
    private val overrideThresholdFlag: Boolean,
    private val continuation: CancellableContinuation<Unit>,
    private val activity: ArticleListActivity
) {
    fun run(scope: CoroutineScope) {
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
        // Resumes even when applying a flag failed; the log job runs separately on IO, so the
        // caller does not wait for it.
        continuation.resume(Unit)
    }
}
