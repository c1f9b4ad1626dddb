/*
 * Fragment helpers for casting the host activity, naming the class for log tags, and starting
 * activities without letting exceptions escape.
 */
package activityutils

import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog

/**
 * Null when the fragment is detached or hosted by another activity type.
 */
val Fragment.articleListActivity: ArticleListActivity?
    get() = activity as? ArticleListActivity


val Fragment.TAG: String
    get() = this::class.java.simpleName

/**
 * The runtime class's simple name; null for an anonymous class.
 */
val Fragment.simpleClassName: String?
    get() = this::class.simpleName

/**
 * Any exception, such as ActivityNotFoundException, is logged to Crashlytics under TAG and
 * swallowed, so the caller gets no failure signal.
 */
fun Fragment.startActivitySafely(intent: Intent) {
    try {
        startActivity(intent)
    } catch (e: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, TAG, e)
    }
}
