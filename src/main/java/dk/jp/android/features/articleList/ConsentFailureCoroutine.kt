package dk.jp.android.features.articleList

import activityutils.getSimpleClassName
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private fun consentFailureCoroutine(
    activity: ArticleListActivity,
    e: Exception,
    continuation: CancellableContinuation<Unit>
) {
    JPLog.logThrowable(activity.crashlytics, activity.getSimpleClassName(), e)
    // Resumes normally, so the awaiting caller carries on without an exception.
    continuation.resume(Unit)
}
