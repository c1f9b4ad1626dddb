/*
 * Function object that passes each non-null Throwable to JPLog with Crashlytics and a fixed tag;
 * null is ignored.
 */
package app.articlelist2

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog

object LogExceptionHandler: (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        error?.let {
            JPLog.logThrowable(Firebase.crashlytics, "CAPIArticleListDataGetter", error)
        }
    }
}
