/*
 * Extensions that find the hosting ArticleListActivity by unwrapping ContextWrapper chains and
 * send navigation and user notices through it. URLs are parsed first. Ones that resolve to an
 * article id open in the app, and other URIs go to a Custom Tab, then to a plain ACTION_VIEW
 * intent. The online-only variants check NetworkConnectivityMonitor first and show a no-internet
 * notice when offline. Without an activity, navigation and notices are skipped, while showMessage
 * still logs.
 */
package activityutils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.edit
import androidx.core.content.res.ConfigurationHelper
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor

import kotlinx.coroutines.CoroutineScope

import no.energiwatch.R

import java.util.Locale

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs

/**
 * Uses the application context, so any wrapper or activity context gives the same preferences.
 */
val Context.defaultPreferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)

/**
 * The simple name of the runtime class, used as the log tag.
 */
val ContextWrapper.TAG: String
    get() = this.javaClass.simpleName

/**
 * Coroutines on the activity's lifecycleScope are cancelled with its lifecycle. The fallback
 * creates a new scope on every access, and no lifecycle cancels it.
 */
val Context.coroutineScope: CoroutineScope
    get() = this.lifecycleOwner ?: CoroutineScope(EmptyCoroutineContext) // fallback when no activity is found

val Context.lifecycleOwner: LifecycleCoroutineScope?
    get() = this.activityOrNull?.let { it.lifecycleScope }

/**
 * Recurses through baseContext until it reaches an ArticleListActivity, or a context that is not a
 * ContextWrapper, which gives null.
 */
val Context.activityOrNull: ArticleListActivity?
    get() =
        when (this) {
            is ArticleListActivity -> this
            is ContextWrapper -> this.baseContext.activityOrNull
            else -> null
        }

fun Context.openArticle(articleId: String, entryPoint: SnowplowTracker.EntryPoint? = null) {
    activityOrNull?.handleArticleSelected(articleId, entryPoint)
}

/**
 * A null or unparsable URL is ignored silently.
 */
fun Context.openUrl(url: String?) {
    if (url == null) return
    val uri = url.parseUriOrNull() ?: return
    // If it looks like an article URL, open it in-app
    val articleId = url.resolveArticleIdOrFallback(includeRedirectUrl = false)
    // An id found in the URL means it is shown as an article in the app instead of in a browser.
    if (articleId != null) {
        openArticle(articleId)
    } else {
        openUri(uri)
    }
}

fun Context.openUri(uri: Uri) {
    val activity = activityOrNull ?: return

    // An ActivityNotFoundException from the Custom Tab launch triggers the plain-intent fallback.
    // Any other exception is only logged.
    try {
        // Bruk Custom Tabs hvis mulig
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(activity, uri)
    } catch (e: ActivityNotFoundException) {
        // Fallback til vanlig intent
        val fallbackIntent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(fallbackIntent)
        } catch (e: ActivityNotFoundException) {
            // The notice names the URI scheme, for example "mailto". When there is no scheme,
            // nothing is shown.
            fallbackIntent.scheme?.let { scheme ->
                activity.showNotice(activity.getString(R.string.activity_not_found, scheme))
            }
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, activity.TAG, e)
        }
    } catch (e: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, activity.TAG, e)
    }
}

fun Context.openUrlIfOnline(url: String?) {
    if (url == null) return
    val uri = url.parseUriOrNull() ?: return
    // Connectivity is checked only after parsing succeeds, so an invalid URL never produces the
    // offline notice.
    if (NetworkConnectivityMonitor.isConnected()) {
        openUri(uri)
    } else {
        activityOrNull?.showNoticeRes(R.string.loading_no_internet)
    }
}

/**
 * The status message needs an activity, but the info log is written either way, tagged with the
 * context's class name.
 */
fun Context.showMessage(msg: String) {
    activityOrNull?.apply {
        showStatusMessage(msg)
    }
    JPLog.logInfo(javaClass.simpleName, msg)
}

/**
 * The intent is started as given, without the Custom Tab attempt that openUri makes.
 */
fun Context.startIntentIfOnline(intent: Intent) {
    if (NetworkConnectivityMonitor.isConnected()){
        activityOrNull?.apply {
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Selected application could not be found.
                intent.scheme?.let {
                    showNotice(getString(R.string.activity_not_found, it))
                }
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, TAG, e)
            }
        }
    } else {
        // The offline notice, like the launch, is shown only when an activity is found.
        activityOrNull?.apply {
            this.showNoticeRes(R.string.loading_no_internet)
        }
    }
}
