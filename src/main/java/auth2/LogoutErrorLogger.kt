/*
 * Logs a non-null logout error to Firebase Crashlytics under TAG; a null error is ignored.
 */
package auth2

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog

private val LogoutErrorLogger: (Throwable?) -> Unit = { e ->
    e?.let {
        JPLog.logThrowable(
            Firebase.crashlytics,
            tag = TAG,
            throwable = it
        )
    }
}
