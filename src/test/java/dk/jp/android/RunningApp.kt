package dk.jp.android

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.NetworkConnectivityMonitor
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helper: the app started as the launcher starts it, online, against the backend stand-in. */
class RunningApp(content: File = File("stubs/backend/content")) : AutoCloseable {
    val server = BackendServer(content, 0).start()
    val activity: ArticleListActivity
    private val uncaught = java.util.Collections.synchronizedList(mutableListOf<Throwable>())

    init {
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The monitor is a process-wide object: registered anew on this test's connectivity service.
        NetworkConnectivityMonitor.unregister(app)
        NetworkConnectivityMonitor.register(app)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        // Crashlytics' handler ends the process on any uncaught exception. Firebase Performance cannot send its traces
        // here (the placeholder API key is refused before any network call): those are dropped, others fail the test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> if (e.stackTrace.none { it.className.startsWith("com.google.firebase.perf") }) uncaught += e }
        // A browser for the sign-in page (the app's login opens one; there is none on this host).
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = browser.packageName; signatures = arrayOf(Signature("0a")) })
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
        })
        activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /** Runs a suspending call of the app off the main thread while the main looper keeps running. */
    fun <T> call(block: suspend () -> T): T {
        val result = CompletableDeferred<T>()
        CoroutineScope(Dispatchers.IO).launch { result.completeWith(runCatching { block() }) }
        waitFor("call") { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Puts a screen into the activity's content area, as the app's navigation does. */
    fun <T : Fragment> show(fragment: T): T {
        activity.lifecycleScope.launch { activity.replaceFragment(fragment) }
        waitFor("${fragment.javaClass.simpleName} shown") { fragment.isResumed && fragment.view != null }
        return fragment
    }

    /** Plays the browser for a login the app started: the stand-in signs the user in at once; its redirect goes back to the activity. */
    fun completeLogin() {
        waitFor("login started") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest")!!)
        val call = SecureDnsHttpClient.httpClient().newBuilder().followRedirects(false).build()
            .newCall(Request.Builder().url(request.toUri().toString()).build())
        val redirect = android.net.Uri.parse(call.execute().use { it.header("Location") })
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent())
        waitFor("signed in") { activity.authManager.getUserAccessDataFlow().value.isLoggedIn }
    }

    override fun close() {
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
        uncaught.firstOrNull()?.let { throw it }
    }
}
