/*
 * Extension helpers for AppCompatActivity that copy a URL to the clipboard, open email, SMS and
 * Messenger share screens, check whether those screens resolve, set orientation and system bars,
 * and manage a Firebase Cloud Messaging topic subscription. The four share helpers suspend until a
 * coroutine on the main thread has done its work and passed true or false to the caller's
 * callback; exceptions are logged to Crashlytics instead of being thrown. The can* checks build
 * the same kind of intent as the matching share helper without starting it. toggleNotifications
 * reads a stored preference and, once a token renewal succeeds, subscribes or unsubscribes,
 * writing the preference back if that step fails.
 */
package activityutils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import no.energiwatch.R
import okhttp3.HttpUrl
import kotlin.coroutines.resume

/**
 * Suspends until the clip is set and the callback has run; the callback receives true on success
 * and false after any exception is logged, so callers learn the outcome from it rather than from a
 * thrown error. The URL is stored as its string form.
 */
suspend fun AppCompatActivity.copyToClipboard(
    label: String,
    text: HttpUrl,
    callback: suspend (Boolean) -> Unit
) = coroutineScope {
    // The continuation is resumed only at the end of the launched block, after the callback
    // returns, so this call does not return before the callback has finished.
    suspendCancellableCoroutine<Unit> { continuation ->
        launch(Dispatchers.Main) {
            try {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(label, text.toString())
                clipboard.setPrimaryClip(clip)
                callback(true)
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, this@copyToClipboard.getSimpleClassName(), e)
                callback(false)
            }
            continuation.resume(Unit)
        }

        // Runs if the waiting call is cancelled; only a non-null cause is logged.
        continuation.invokeOnCancellation {
            it?.let { applicationException ->
                JPLog.logThrowable(
                    Firebase.crashlytics,
                    this@copyToClipboard.getSimpleClassName(),
                    applicationException
                )
            }
        }
    }
}

/**
 * Opens an app chosen for a mailto: SENDTO intent, with subject and body filled in; if no app
 * handles it, startActivity throws, which is caught and reported as false. It uses the same
 * suspend-and-resume pattern as copyToClipboard.
 */
suspend fun AppCompatActivity.createEmail(
    subject: String,
    emailText: String,
    callback: suspend (Boolean) -> Unit
) = coroutineScope {
    suspendCancellableCoroutine<Unit> { continuation ->
        launch(Dispatchers.Main) {
            try {
                val intent: Intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:") // only email apps should handle this
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    putExtra(Intent.EXTRA_TEXT, emailText)
                }
                startActivity(intent)
                callback(true)
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, this@createEmail.getSimpleClassName(), e)
                callback(false)
            }
            continuation.resume(Unit)
        }

        continuation.invokeOnCancellation {
            it?.let { applicationException ->
                JPLog.logThrowable(
                    Firebase.crashlytics,
                    this@createEmail.getSimpleClassName(),
                    applicationException
                )
            }
        }
    }
}

/**
 * Builds a fb-messenger share URI with the URL's string form placed after link=; if no app handles
 * it, startActivity throws and the callback gets false.
 */
suspend fun AppCompatActivity.createMessengerMessage(
    url: HttpUrl,
    callback: suspend (Boolean) -> Unit
) = coroutineScope {
    suspendCancellableCoroutine<Unit> { continuation ->
        launch(Dispatchers.Main) {
            try {
                val intent: Intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("fb-messenger://share?link=${url}")
                }
                startActivity(intent)
                callback(true)
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, this@createMessengerMessage.getSimpleClassName(), e)
                callback(false)
            }
            continuation.resume(Unit)
        }

        continuation.invokeOnCancellation {
            it?.let { applicationException ->
                JPLog.logThrowable(
                    Firebase.crashlytics,
                    this@createMessengerMessage.getSimpleClassName(),
                    applicationException
                )
            }
        }
    }
}

/**
 * The text goes in the "sms_body" extra of an smsto: SENDTO intent; failure to start an app is
 * reported as false, as in the other share helpers.
 */
suspend fun AppCompatActivity.createSMS(text: String, callback: suspend (Boolean) -> Unit) =
    coroutineScope {
        suspendCancellableCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                try {
                    val intent: Intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("smsto:")  // only sms apps should handle this
                        putExtra("sms_body", text)
                    }
                    startActivity(intent)
                    callback(true)
                } catch (e: Exception) {
                    JPLog.logThrowable(Firebase.crashlytics, this@createSMS.getSimpleClassName(), e)
                    callback(false)
                }
                continuation.resume(Unit)
            }

            continuation.invokeOnCancellation {
                it?.let { applicationException ->
                    JPLog.logThrowable(
                        Firebase.crashlytics,
                        this@createSMS.getSimpleClassName(),
                        applicationException
                    )
                }
            }
        }
    }

/**
 * Example: on API 23 or newer with no app registered for mailto:, resolution returns null and this
 * answers false.
 */
fun AppCompatActivity.canSendEmail(): Boolean {
    val intent: Intent = Intent(
        Intent.ACTION_SENDTO,
        Uri.parse("mailto:")
    )

    return canResolveIntent(intent)
}

/**
 * Starts from true and turns false only on API 23 and newer, when resolution with MATCH_ALL finds
 * nothing. On older releases, or if the lookup throws, it answers true. A true result therefore
 * does not promise that startActivity will succeed, and the share helpers still catch its
 * exceptions.
 */
fun AppCompatActivity.canResolveIntent(intent: Intent): Boolean {
    var canResolveIntent = true

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
            if (intent.resolveActivityInfo(
                    packageManager,
                    PackageManager.MATCH_ALL
                ) == null
            ) {
                canResolveIntent = false
            }
        } catch (e: Exception) {
            // keep canResolveIntent = true
        }
    }

    return canResolveIntent
}

/**
 * Uses the same fb-messenger share URI as createMessengerMessage, but with an empty link, because
 * only whether an app resolves it is checked.
 */
fun AppCompatActivity.canOpenMessenger(): Boolean {
    val intent: Intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("fb-messenger://share?link=")  // only messenger apps should handle this
    }

    return canResolveIntent(intent)
}

fun AppCompatActivity.canSendSms(): Boolean {
    val intent: Intent = Intent(
        Intent.ACTION_SENDTO,
        Uri.parse("smsto:")
    )

    return canResolveIntent(intent)
}

/**
 * Exceptions from setting the orientation are logged and swallowed.
 */
fun AppCompatActivity.lockPortrait() {
    try {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    } catch (e: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, this.getSimpleClassName(), e)
    }
}

/**
 * Runs in lifecycleScope on the IO dispatcher, so the work is cancelled with the activity's
 * lifecycle and the callback runs on an IO thread. The log records only whether the token is
 * empty, never its value. The callback is called only after the token fetch completes; if the
 * fetch fails, it is skipped.
 */
fun AppCompatActivity.renewFirebaseCloudMessagingToken(callback: (() -> Unit)? = null) {
    lifecycleScope.launch(Dispatchers.IO) {
        try {
            val token = FirebaseMessaging.getInstance().token.await()
            JPLog.logInfo(
                this@renewFirebaseCloudMessagingToken.getSimpleClassName(),
                "FCM token received" + if (token.isNullOrEmpty()) " (empty)" else ""
            )
            callback?.invoke()
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics,
                this@renewFirebaseCloudMessagingToken.getSimpleClassName(),
                e, "FCM getTask failed to get token"
            )
        }
    }
}

/**
 * Both branches yield Unit, so the caller cannot tell whether the activity started.
 */
fun AppCompatActivity.startActivitySafely(intent: Intent) = try {
    startActivity(intent)
} catch (e: Exception) {
    JPLog.logThrowable(Firebase.crashlytics, this.getSimpleClassName(), e)
}

/**
 * The stored value, true when the key is absent, is taken as the wanted state: true subscribes to
 * the topic and false unsubscribes. Each path first waits for a token renewal. If that fails,
 * nothing further happens and the preference is left as it is. Example: the key holds false and
 * the unsubscribe throws, so the preference is written back to true.
 */
fun AppCompatActivity.toggleNotifications() {
    val crashlytics = Firebase.crashlytics
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    val key = getString(R.string.sharedpreferences_notification_key)
    val topic = getString(R.string.firebase_cloud_messages_topic)
    val isNotifyEnabled = sharedPreferences.getBoolean(key, true)

    if (isNotifyEnabled) {
        renewFirebaseCloudMessagingToken {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic(topic)
                        .await()
                    JPLog.logInfo(
                        this@toggleNotifications.getSimpleClassName(),
                        "subscribed successfully to $topic"
                    )
                } catch (e: Exception) {
                    // Writes the opposite of the value read; here that value was true, so false is
                    // stored and the preference matches the failed subscription.
                    JPLog.logThrowable(
                        crashlytics,
                        this@toggleNotifications.getSimpleClassName(),
                        e,
                        "subscribing to $topic failed"
                    )
                    // roll back preference change
                    sharedPreferences.edit()
                        .putBoolean(key, !isNotifyEnabled)
                        .apply()
                }
            }
        }
    } else {
        renewFirebaseCloudMessagingToken {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic(topic)
                        .await()
                    JPLog.logInfo(
                        this@toggleNotifications.getSimpleClassName(),
                        "unsubscribed successfully from $topic"
                    )
                } catch (e: Exception) {
                    // Here the value read was false, so true is stored after a failed unsubscribe.
                    JPLog.logThrowable(
                        crashlytics,
                        this@toggleNotifications.getSimpleClassName(),
                        e,
                        "unsubscribing from $topic failed"
                    )
                    // roll back preference change
                    sharedPreferences.edit()
                        .putBoolean(key, !isNotifyEnabled)
                        .apply()
                }
            }
        }
    }
}

/**
 * true selects SCREEN_ORIENTATION_FULL_USER, where the sensor may pick any of the four rotations
 * unless the user has locked rotation; false, the default, selects SCREEN_ORIENTATION_USER, the
 * user's preferred orientation.
 */
fun AppCompatActivity.setSensorOrientation(enabled: Boolean = false) {
    try {
        if (enabled) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    } catch (e: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, this.getSimpleClassName(), e)
    }
}

/**
 * A snackbar on the activity's coordinator layout, not yet shown; null while the activity has no
 * binding. The duration is a Snackbar.LENGTH_* value or a time in milliseconds.
 */
fun ArticleListActivity.createSnackbar(message: CharSequence, duration: Int): Snackbar? =
    getBinding()?.coordinator?.let { Snackbar.make(it, message, duration) }

/**
 * Returns the same snackbar so calls can be chained, for example between createSnackbar and show.
 */
fun Snackbar.withBackgroundColor(color: Int): Snackbar = apply { view.setBackgroundColor(color) }

/**
 * Hides the status and navigation bars; a swipe from the edge shows them for a moment.
 */
fun AppCompatActivity.hideSystemBars() {
    WindowCompat.getInsetsController(window, window.decorView).apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

/**
 * Counterpart of hideSystemBars; it shows the status and navigation bars again but does not change
 * the bar behavior set there.
 */
fun AppCompatActivity.restoreSystemBars() {
    WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
}
