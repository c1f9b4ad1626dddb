/*
 * Acts as a Throwable callback that logs a non-null error through JPLog, using the activity's
 * crashlytics and class name; null is ignored.
 */
package dk.jp.android.features.articleList

import activityutils.getSimpleClassName
import dk.jp.common.JPLog

class ConsentUpdateErrorHandler(
    private val activity: ArticleListActivity,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        if (e != null) {
            val crashlytics = activity.crashlytics
            crashlytics.let {
                val className = activity.getSimpleClassName()
                JPLog.logThrowable(it, className, e)
            }
        }
    }
}
