/*
 * Logs a consent failure exception to Crashlytics under the activity's class name, then resumes
 * the waiting continuation so the caller is not left suspended.
 */
package dk.jp.android.features.articleList

import activityutils.getSimpleClassName
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ConsentFailureCoroutine(
    private val activity: ArticleListActivity,
    private val e: Exception,
    private val continuation: CancellableContinuation<Unit>
) {
    fun run() {
        JPLog.logThrowable(activity.crashlytics, activity.getSimpleClassName(), e)
        continuation.resume(Unit)
    }
}
