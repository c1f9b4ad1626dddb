/*
 * Drives AppAuthManager through an authorization-code sign-in against a local BackendServer. The
 * test fetches the OpenID configuration, requests the authorize URL without following redirects,
 * and hands the Location redirect back as an AuthorizationResponse intent. The manager's state is
 * read from getUserAccessDataFlow while waitFor keeps the main looper running. setUp points the
 * static SecureDnsHttpClient.localBackendUrl at the server before it builds the manager, and
 * tearDown clears it. Crashlytics calls reach a shadow with empty bodies.
 */
package auth2

import activityutils.DeviceInformationHolder
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.auth.FirebaseAuthHelper
import auth.createConfig
import backend.BackendServer
import backend.UserGrant
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import config.OpenIdConnectConfig
import dk.jp.common.SecureDnsHttpClient
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import serialization.ApiSuccess
import java.io.File

/** Crashlytics does not run on this machine: its calls are dropped. */
@Implements(FirebaseCrashlytics::class)
class ShadowCrashlytics {
    @Implementation fun log(message: String) {}
    @Implementation fun recordException(throwable: Throwable) {}
    @Implementation fun setCustomKey(key: String, value: String) {}
    @Implementation fun setCustomKey(key: String, value: Long) {}

    companion object {
        /**
         * getInstance builds a FirebaseCrashlytics by reflection with a null CrashlyticsCore; the
         * shadowed methods above never reach that core.
         */
        @JvmStatic @Implementation
        fun getInstance(): FirebaseCrashlytics = ReflectionHelpers.callConstructor(FirebaseCrashlytics::class.java,
            ReflectionHelpers.ClassParameter.from(CrashlyticsCore::class.java, null))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCrashlytics::class], instrumentedPackages = ["com.google.firebase.crashlytics"])
class AuthorizationResponseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Started when the instance is built; JUnit makes one instance per test method, so each test
     * has its own server.
     */
    private val server = BackendServer(File("stubs/backend/content")).start()
    private lateinit var manager: AppAuthManager

    // The app's own device information, as Hilt hands it to the app.
    private val device by lazy { DeviceInformationHolder(context).deviceInformation }

    @Before
    fun setUp() {
        // Must come before the manager is built, because the manager sends its start-up access
        // request through SecureDnsHttpClient.
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        // As AppModule.provideAuthManager builds it (AppConfig.useMedieLogin, no debug menu).
        manager = AppAuthManager(context, ApiSuccess(), FirebaseAuthHelper(), OpenIdConnectConfig.createConfig(context), device)
        // On start the manager asks for the anonymous access answer; let it land first.
        waitFor { manager.getAccessManagementState().getResponseState().value.let { !it.isUpdating && it.accessManagementResponse?.userAccess?.userSession == null } }
    }

    @After
    fun tearDown() {
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
    }

    /**
     * Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds, then the test fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            // Idling runs work posted to the main thread, so flow updates delivered there are
            // visible to the condition.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Plays the browser (the stand-in's authorize endpoint answers with a code at once), then hands the redirect to the manager. */
    private fun signIn() {
        var configuration: AuthorizationServiceConfiguration? = null
        // The configuration is fetched through the manager's own connectionBuilder; the callback
        // fills configuration, and waitFor polls until it is set.
        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse("https://login.media-group.example/auth/realms/media-group/.well-known/openid-configuration"),
            { c, _ -> configuration = c }, manager.getAuthorizationConfiguration().connectionBuilder)
        waitFor { configuration != null }
        val request = AuthorizationRequest.Builder(configuration!!, "YOUR_CLIENT_ID", "code", Uri.parse("example.newsapp://oauth-callback/")).build()
        // followRedirects(false) keeps the authorize endpoint's redirect as a response, so its
        // Location header can be read instead of being fetched.
        val call = SecureDnsHttpClient.httpClient().newBuilder().followRedirects(false).build()
            .newCall(Request.Builder().url(request.toUri().toString()).build())
        val redirect = Uri.parse(call.execute().use { it.header("Location") })
        // runBlocking waits for the suspending handler; the resulting state still reaches the flow
        // only as the looper is idled.
        runBlocking { manager.handleAuthResponse(AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent()) }
        waitFor { manager.getUserAccessDataFlow().value.isLoggedIn && manager.getUserAccessDataFlow().value.nameOfUser == "reader" }
    }

    @Test
    fun codeIsExchangedForASessionAndAccessStaysLockedUntilGranted() {
        signIn()
        // Signing in alone does not grant access; grantAccess stays false until the server records
        // a grant.
        assertFalse(manager.getUserAccessDataFlow().value.grantAccess)
        assertNotNull(OpenIdConnectAuthManagerCommon.getWatchUserSessionId(manager.getAuthPreferences()))

        // The grant is stored for the "reader" account; refresh makes the manager ask again, and
        // the new answer sets grantAccess.
        server.grantAccess("reader", UserGrant(hasAccess = true))
        runBlocking { manager.refresh() }
        waitFor { manager.getUserAccessDataFlow().value.grantAccess }
    }

    @Test
    fun failedAuthorizationSignsTheUserOut() {
        signIn()
        // An ACCESS_DENIED error intent arriving after a successful sign-in must sign the user out
        // again.
        runBlocking { manager.handleAuthResponse(AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.toIntent()) }
        waitFor { !manager.getUserAccessDataFlow().value.isLoggedIn && manager.getUserAccessDataFlow().value.nameOfUser == null }
        // Passes only if the manager is not authenticated and grantAccess is false.
        assertFalse(manager.isAuthenticated() || manager.getUserAccessDataFlow().value.grantAccess)
    }
}
